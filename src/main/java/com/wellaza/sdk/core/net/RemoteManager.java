/*
 * Builds the endpoint URLs from base addresses kept in a shared singleton. Every getter resolves
 * the base afresh, so setting or changing the system property takes effect on the next call.
 * Otherwise the addresses given to setRemoteUrl are used. Their trailing slashes are removed, so
 * the fixed paths join with exactly one slash.
 */
package com.wellaza.sdk.core.net;

import android.text.TextUtils;

/** The SDK server addresses. The system property wellaza.sdk.server, when set, wins for all. */
public class RemoteManager {

    public static final String SERVER_PROPERTY = "wellaza.sdk.server";
    private static String DEFAULT_SERVER_URL = "https://sdk.example";
    private static RemoteManager instance = null;

    private String mServerUrl = DEFAULT_SERVER_URL;
    private String mPayUrl = null;

    private RemoteManager() {
    }

    public static synchronized RemoteManager getInstance() {
        if (instance == null) {
            instance = new RemoteManager();
        }
        return instance;
    }

    /**
     * A null or empty value keeps the current address. Without a pay address the pay calls go to
     * the server address.
     */
    public void setRemoteUrl(String serverUrl, String payUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            mServerUrl = trimSlash(serverUrl);
        }
        if (!TextUtils.isEmpty(payUrl)) {
            mPayUrl = trimSlash(payUrl);
        }
    }

    /**
     * Strips every trailing slash, not just one; for example, "x/api//" becomes "x/api".
     */
    private static String trimSlash(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    private static String propertyUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(url) ? null : trimSlash(url);
    }

    private String getBaseUrl() {
        String url = propertyUrl();
        return url != null ? url : mServerUrl;
    }

    private String getPayBaseUrl() {
        String url = propertyUrl();
        if (url != null) {
            return url;
        }
        // Pay calls resolve in this order: the property, then the pay address, then the server
        // address.
        return mPayUrl != null ? mPayUrl : mServerUrl;
    }

    public String getLoginUrl() {
        return getBaseUrl() + "/sdk/login";
    }

    /**
     * Example: with pay address "p" and no property set, this returns "p/pay/order".
     */
    public String getmPayUrl() {
        return getPayBaseUrl() + "/pay/order";
    }

    public String getConsumeUrl() {
        return getPayBaseUrl() + "/pay/consume";
    }

    public String getTraceUrl() {
        return getBaseUrl() + "/sdk/trace";
    }
}
