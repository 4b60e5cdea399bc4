// Stand-in for Tencent YSDK's WakeupRet (a wake-up from another app); not the real YSDK.
package com.tencent.ysdk.module.user;

/** A YSDK wake-up notice. */
public class WakeupRet {

    public int flag = 0;
    public int platform = 0;
}
