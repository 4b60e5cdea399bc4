package com.wellaza.sdk.core;

/** A logged-in SDK user: the server's fpid and session key, and the channel's uid and token. */
public class UserSession {

    private String fpid;
    private String sessionKey;
    private String channelUid;
    private String channelToken;

    public UserSession(String fpid, String sessionKey, String channelUid, String channelToken) {
        this.fpid = fpid;
        this.sessionKey = sessionKey;
        this.channelUid = channelUid;
        this.channelToken = channelToken;
    }

    public String getFpid() {
        return fpid;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getChannelUid() {
        return channelUid;
    }

    public String getChannelToken() {
        return channelToken;
    }
}
