package com.wellaza.sdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellaza.sdk.core.DDSDKCore;

/** Network state through the core's context. */
public class NetWorkUtil {

    /**
     * False without a core context or when the active network is absent or not connected.
     */
    public static boolean isNetworkConnected() {
        Context context = DDSDKCore.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
