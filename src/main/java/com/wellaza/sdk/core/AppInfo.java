package com.wellaza.sdk.core;

/** The game's id and signing key from the SDK config. */
public class AppInfo {

    private int appId;
    private String appKey;

    public AppInfo(int appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
