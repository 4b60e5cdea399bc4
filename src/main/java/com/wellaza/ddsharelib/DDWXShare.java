package com.wellaza.ddsharelib;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/** Holds the WeChat API instance that the share part creates; null until it is set. */
public class DDWXShare {

    public static IWXAPI api;
}
