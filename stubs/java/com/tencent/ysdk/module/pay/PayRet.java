// Stand-in for Tencent YSDK's PayRet (a billing result); not the real YSDK.
package com.tencent.ysdk.module.pay;

/** A YSDK billing result. With ret 0, payState 0 is paid, 1 cancelled by the user, 2 failed. */
public class PayRet {

    public int ret = 1;
    public int flag = -1;
    public int payState = -1;
    public int realSaveNum = 0;
    public int payChannel = 0;
    public int provideState = 0;
    public String extendInfo = "";
    public String msg = "";

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", flag=" + flag + ", payState=" + payState + ", realSaveNum=" + realSaveNum
                + ", payChannel=" + payChannel + ", provideState=" + provideState + ", extendInfo=" + extendInfo
                + ", msg=" + msg + "}";
    }
}
