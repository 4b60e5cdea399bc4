package com.wellaza.sdk.core.collection;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.UserSession;
import com.wellaza.sdk.core.net.HttpManager;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;

import java.util.HashMap;

/** Sends BI records (type=bi) to the SDK server's trace address. */
public class BiTraceManager {

    private static BiTraceManager instance = null;

    private BiTraceManager() {
    }

    public static synchronized BiTraceManager getInstance() {
        if (instance == null) {
            instance = new BiTraceManager();
        }
        return instance;
    }

    /**
     * Records a new user for the current session. The record is built on the calling thread and
     * posted on a background thread.
     */
    public void sendNewUser() {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", "bi");
        params.put("event", "new_user");
        params.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());
        UserSession session = DDSDKCore.getInstance().getUserSession();
        params.put("fpid", session != null ? session.getFpid() : null);
        params.put("channel_id", DDSdk.getInstance().getChannelId());
        params.put("ts", System.currentTimeMillis());

        HttpManager.getInstance().postInBackground(RemoteManager.getInstance().getTraceUrl(), params);
    }
}
