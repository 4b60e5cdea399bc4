/*
 * Reads, writes and removes string values in one private SharedPreferences file, looked up through
 * the core's context on every call. Each method calls getPreferences first. When the context is
 * null, retrieve falls back to the default, save logs the key and drops the value, and wipe does
 * nothing.
 */
package com.wellaza.sdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaza.sdk.core.DDSDKCore;

/** String values kept in the SDK's SharedPreferences. Without a core context nothing is kept. */
public class LocalStorageUtils {

    private static String PREFS_NAME = "wellaza_sdk";

    private static SharedPreferences getPreferences() {
        Context context = DDSDKCore.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String retrieve(String key, String defaultValue) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return defaultValue;
        }
        // getString returns defaultValue when the key is absent and throws ClassCastException when
        // the stored value is not a String.
        return preferences.getString(key, defaultValue);
    }

    public static void save(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            LogUtil.e("LocalStorageUtils", "no context, " + key + " not saved");
            return;
        }
        // apply updates the in-memory copy at once, so retrieve sees the value immediately, and
        // writes it to disk asynchronously.
        preferences.edit().putString(key, value).apply();
    }

    public static void wipe(String key) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }
}
