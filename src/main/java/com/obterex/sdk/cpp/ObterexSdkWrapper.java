/*
 * Bridges native code to ObterexSdk: onCreate supplies the activity, install supplies the game id,
 * key and environment, and doInstall starts ObterexSdk.install once both the activity and the game
 * id are known. The result comes back through the two native methods, and the other calls forward
 * unchanged to ObterexSdk.
 */
package com.obterex.sdk.cpp;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;

import java.util.HashMap;
import java.util.Map;

public class ObterexSdkWrapper {
    private static Activity activity;
    private static String gameId;
    private static String gameKey;
    private static Map<String, String> settings;

    // Installs only once both the activity and the game id are known.
    private static void doInstall() {
        // Whichever call supplies the last missing value starts the install. Calling either method
        // again calls ObterexSdk.install again.
        if (activity != null && gameId != null) {
            // gameId is set only by install, which sets gameKey and settings in the same call, so
            // settings is never null when this runs.
            ObterexSdk.install(activity, gameId, gameKey, settings, new ObterexSdk.OnInstallSdkListener() {
                @Override
                public void onSuccess() {
                    // Passes null, so native code receives no configuration data on success.
                    onInstallSuccess(null);
                }

                @Override
                public void onError(ObterexError error) {
                    // The error is serialized to a JSON string before crossing into native code.
                    onInstallError(error.toJsonString());
                }
            });
        }
    }

    public static void install(String gameId, String gameKey, String environment) {
        ObterexSdkWrapper.gameId = gameId;
        ObterexSdkWrapper.gameKey = gameKey;

        // Replaced on every install call, holding only the "environment" entry.
        ObterexSdkWrapper.settings = new HashMap<String, String>();
        settings.put("environment", environment);

        doInstall();
    }

    public static void logUserLogin(String userId) {
        ObterexSdk.logUserLogin(userId);
    }

    public static void logNewUser(String userId) {
        ObterexSdk.logNewUser(userId);
    }

    public static void logUserLogout() {
        ObterexSdk.logUserLogout();
    }

    public static void onCreate(Activity activity) {
        // Stored for doInstall; the lifecycle methods below pass their own activity and do not
        // update this field.
        ObterexSdkWrapper.activity = activity;
        doInstall();
    }

    public static void onStart(Activity activity) {
        ObterexSdk.onStart(activity);
    }

    public static void onResume(Activity activity) {
        ObterexSdk.onResume(activity);
    }

    public static void onPause(Activity activity) {
        ObterexSdk.onPause(activity);
    }

    public static void onStop(Activity activity) {
        ObterexSdk.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        ObterexSdk.onDestroy(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        ObterexSdk.onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * Implemented in native code; doInstall ignores the returned long.
     */
    public static native long onInstallError(String errorJson);

    public static native long onInstallSuccess(String configJson);
}
