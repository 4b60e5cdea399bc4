package com.wellaza.sdk.core.param;

import java.util.HashMap;

/** What a channel login hands to the core: the channel's uid and token plus channel extras. */
public abstract class BaseLoginParams {

    private String channelUid;
    private String channelToken;

    public void setBasicParams(String uid, String token) {
        this.channelUid = uid;
        this.channelToken = token;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }

    /**
     * A new map on every call, filled by the channel.
     */
    public HashMap<String, String> getExtraParams() {
        return addExtraParams(new HashMap<String, String>());
    }

    protected abstract HashMap<String, String> addExtraParams(HashMap<String, String> baseParamsMap);
}
