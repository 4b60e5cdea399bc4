// Stand-in for Tencent YSDK's UserRelationRet (a profile query result); not the real YSDK.
package com.tencent.ysdk.module.user;

import java.util.Vector;

/** A YSDK profile query result. */
public class UserRelationRet {

    public int flag = 0;
    public String msg = "";
    public int platform = 0;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
