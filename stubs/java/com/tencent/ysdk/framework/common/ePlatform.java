// Stand-in for Tencent YSDK's ePlatform (login platforms); not the real YSDK.
package com.tencent.ysdk.framework.common;

/** The platforms a YSDK user logs in with. */
public enum ePlatform {
    None, QQ, WX, Guest
}
