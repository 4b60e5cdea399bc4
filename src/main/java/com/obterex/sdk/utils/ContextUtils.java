package com.obterex.sdk.utils;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What the SDK knows about the game, the activity and the current user.
 */
public class ContextUtils {

    private static volatile String gameId;
    private static volatile String gameKey;
    private static Activity currentActivity;
    private static boolean isAppInForeground = false;

    // A new id on every onStart, cleared after modules have handled onStop.
    private static String sessionId;

    // The user session: from logNewUser / logUserLogin until logUserLogout.
    private static String userId;
    private static long sessionStartTime = 0;
    private static final Map<String, String> userProperties = new HashMap<String, String>();

    public static void initialize(Activity activity, String gameId, String gameKey) {
        ContextUtils.currentActivity = activity;
        ContextUtils.gameId = gameId;
        ContextUtils.gameKey = gameKey;
    }

    public static String getGameId() {
        return gameId;
    }

    public static String getGameKey() {
        return gameKey;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setIsAppInForeground(boolean isAppInForeground) {
        ContextUtils.isAppInForeground = isAppInForeground;
    }

    public static void createSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    public static void clearSessionId() {
        sessionId = null;
    }

    public static void startSession(String uid) {
        userId = uid;
        sessionStartTime = System.currentTimeMillis();
    }

    public static void endSession() {
        // The properties belong to the user who logs out.
        userId = null;
        sessionStartTime = 0;
        userProperties.clear();
    }

    public static void onUserInfoUpdate(Map<String, String> properties) {
        // Updates add to or replace what is kept; a null map changes nothing.
        if (properties != null) {
            userProperties.putAll(properties);
        }
    }
}
