package com.obterex.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * Remembers whether the app was launched before, in the SDK's SharedPreferences.
 */
public class LocalStorageUtils {

    private static final String LOG_TAG = LocalStorageUtils.class.getSimpleName();
    private static final String PREFS_NAME = "obterex_sdk";
    private static final String KEY_FIRST_LAUNCH_ID = "first_launch_id";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";

    // Set when this launch stored the flag, null until then. It counts only
    // while the prefs hold the same id, so a launch on other prefs (a new app) is not mistaken for
    // this one.
    private static String firstLaunchId = null;

    public static void saveFirstLaunchIfNeed() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            Log.w(LOG_TAG, "No activity, the first launch is not recorded.");
            return;
        }
        // Already there: kept by an earlier launch, or by this one when install is tried again
        // after a failed config load; firstLaunchId is left as it is, so the latter still counts.
        if (!prefs.contains(KEY_FIRST_LAUNCH_ID)) {
            firstLaunchId = UUID.randomUUID().toString();
            prefs.edit()
                    .putString(KEY_FIRST_LAUNCH_ID, firstLaunchId)
                    .putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
                    .commit();
        }
    }

    public static boolean isFirstLaunch() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return false;
        }
        // No flag yet: this is the first launch, not recorded so far.
        if (!prefs.contains(KEY_FIRST_LAUNCH_ID)) {
            return true;
        }
        return firstLaunchId != null
                && firstLaunchId.equals(prefs.getString(KEY_FIRST_LAUNCH_ID, null));
    }

    private static SharedPreferences getPrefs() {
        Activity activity = ContextUtils.getCurrentActivity();
        if (activity == null) {
            return null;
        }
        return activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
