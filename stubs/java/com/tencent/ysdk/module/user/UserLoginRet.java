// Stand-in for Tencent YSDK's UserLoginRet (a login result / login record); not the real YSDK.
package com.tencent.ysdk.module.user;

/** A YSDK login result; platform 1 is QQ, 2 WeChat, 3 guest. */
public class UserLoginRet {

    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform = 0;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    private String accessToken = "";
    private String payToken = "";

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public void setPayToken(String payToken) {
        this.payToken = payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", platform=" + platform
                + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}
