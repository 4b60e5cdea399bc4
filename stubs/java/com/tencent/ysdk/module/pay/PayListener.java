// Stand-in for Tencent YSDK's PayListener (billing results); not the real YSDK.
package com.tencent.ysdk.module.pay;

/** Receives YSDK billing results. */
public interface PayListener {

    void OnPayNotify(PayRet ret);
}
