/*
 * Lazily created singleton that turns the details of one SDK server call into a flat record, tags
 * it with the app id and channel id, and hands it to HttpManager for posting to the trace URL.
 */
package com.wellaza.sdk.core.collection.rum;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.net.HttpManager;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;

import java.util.HashMap;

/** Sends service monitoring records (type=rum) to the SDK server's trace address. */
public class DDRumManager {

    private static DDRumManager instance = null;

    private DDRumManager() {
    }

    /**
     * Synchronized so that two threads calling at the same moment still share one instance.
     */
    public static synchronized DDRumManager getInstance() {
        if (instance == null) {
            instance = new DDRumManager();
        }
        return instance;
    }

    /**
     * Records one SDK server call. The record is built on the calling thread and posted on a
     * background thread.
     */
    public void traceServiceMonitoring(String method, String url, String result, int duration, int code, int dataSize,
                                       String params, String requestId, String source, long beginTime, long endTime) {
        final HashMap<String, Object> record = new HashMap<String, Object>();
        record.put("type", "rum");
        // getAppInfo gives app id 0 when no config can be read, so the record is still sent, with
        // game_id 0.
        record.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());
        record.put("channel_id", DDSdk.getInstance().getChannelId());
        record.put("method", method);
        record.put("url", url);
        record.put("result", result);
        record.put("duration", duration);
        record.put("code", code);
        record.put("data_size", dataSize);
        record.put("params", params);
        record.put("request_id", requestId);
        record.put("source", source);
        record.put("begin_time", beginTime);
        record.put("end_time", endTime);

        // The trace URL is looked up while the record is built on this thread, not later when it
        // is posted.
        HttpManager.getInstance().postInBackground(RemoteManager.getInstance().getTraceUrl(), record);
    }
}
