// Stand-in for Tencent YSDK's PersonInfo (a user's profile); not the real YSDK.
package com.tencent.ysdk.module.user;

/** A YSDK user profile. */
public class PersonInfo {

    public String nickName = "";
    public String openId = "";
    public String userId = "";
    public String gender = "";
    public String pictureSmall = "";
    public String pictureMiddle = "";
    public String pictureLarge = "";
    public String province = "";
    public String city = "";
    public String country = "";
}
