/*
 * Loads a JSON asset from the app's assets when the object is constructed. It splits the asset
 * into an app id, an app key and three maps of Param values for init, login and pay. The
 * constructor reads the text through readAsset and takes the top-level fields. It then passes the
 * same "channel" object to the three abstract hooks in the order init, login, pay. Every map
 * assignment goes through orEmpty, so the three map getters never return null. Nothing changes
 * after construction, and the getters return the stored maps themselves rather than copies.
 */
package com.wellaza.sdk.core.config;

import android.content.Context;

import com.wellaza.sdk.core.param.Param;
import com.wellaza.sdk.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the SDK config asset once and lets the channel turn its "channel" object into params. */
public abstract class ConfigReader {

    private static String TAG = "ddOneSDK--" + ConfigReader.class.getSimpleName();
    public static final String CONFIG_FILE = "wellaza_sdk_config.json";

    private int mAppId = 0;
    private String mAppKey = null;
    /**
     * Each map starts empty, so an early return or a throwing hook still leaves a non-null map
     * behind.
     */
    private HashMap<String, Param> mInitConfig = new HashMap<String, Param>();
    private HashMap<String, Param> mLoginConfig = new HashMap<String, Param>();
    private HashMap<String, Param> mPayConfig = new HashMap<String, Param>();

    /**
     * A missing or unreadable asset leaves app id 0, no key and empty maps. Each channel hook is
     * read on its own, so one that throws leaves only its own map empty.
     */
    public ConfigReader(Context context) {
        JSONObject root;
        try {
            root = new JSONObject(readAsset(context, CONFIG_FILE));
        } catch (IOException e) {
            LogUtil.e(TAG, "cannot read " + CONFIG_FILE + ": " + e.getMessage());
            return;
        } catch (JSONException e) {
            LogUtil.e(TAG, "cannot parse " + CONFIG_FILE + ": " + e.getMessage());
            return;
        }

        mAppId = root.optInt("app_id", 0);
        // With a null fallback, an absent "app_key" makes getAppKey return null rather than an
        // empty string.
        mAppKey = root.optString("app_key", null);

        // optJSONObject gives null for a missing or non-object value, which is replaced below, so
        // the hooks always receive a non-null object.
        JSONObject channelJson = root.optJSONObject("channel");
        if (channelJson == null) {
            channelJson = new JSONObject();
        }
        // All three hooks read the same channelJson instance, so a hook that changes it affects
        // what the later hooks see.
        try {
            mInitConfig = orEmpty(readChannelInitParams(channelJson));
        } catch (JSONException e) {
            LogUtil.e(TAG, "channel init params: " + e.getMessage());
        }
        try {
            mLoginConfig = orEmpty(readChannelLoginParams(channelJson));
        } catch (JSONException e) {
            LogUtil.e(TAG, "channel login params: " + e.getMessage());
        }
        try {
            mPayConfig = orEmpty(readChannelPayParams(channelJson));
        } catch (JSONException e) {
            LogUtil.e(TAG, "channel pay params: " + e.getMessage());
        }
    }

    private static HashMap<String, Param> orEmpty(HashMap<String, Param> map) {
        return map != null ? map : new HashMap<String, Param>();
    }

    /**
     * Copies the whole asset through a 4 KB buffer and decodes it as UTF-8 only at the end, so a
     * multi-byte character split across two reads stays intact. The stream is closed even when a
     * read fails. A null context is reported as an IOException, so the constructor's read-failure
     * branch handles it and returns early.
     */
    private static String readAsset(Context context, String name) throws IOException {
        if (context == null) {
            throw new IOException("no context");
        }
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Called from the constructor with a non-null channel object. A null result becomes an empty
     * map, and a JSONException leaves only the init map empty.
     */
    protected abstract HashMap<String, Param> readChannelInitParams(JSONObject channelJson) throws JSONException;

    protected abstract HashMap<String, Param> readChannelLoginParams(JSONObject channelJson) throws JSONException;

    protected abstract HashMap<String, Param> readChannelPayParams(JSONObject channelJson) throws JSONException;

    public HashMap<String, Param> getInitConfig() {
        return mInitConfig;
    }

    public HashMap<String, Param> getLoginConfig() {
        return mLoginConfig;
    }

    public HashMap<String, Param> getPayConfig() {
        return mPayConfig;
    }

    public int getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
