// Stand-in for Tencent YSDK's UserListener (login, wake-up and profile notices); not the real YSDK.
package com.tencent.ysdk.module.user;

/** Receives YSDK user notices. */
public interface UserListener {

    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
