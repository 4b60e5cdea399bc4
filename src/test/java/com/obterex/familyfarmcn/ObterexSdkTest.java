/*
 * Drives the Obterex SDK through its C++ wrapper in the order the game uses: the activity is
 * launched first, then installed with a game id. An unknown game and a config naming a module that
 * cannot load each fail with a printed error line. A later successful install replays, in order,
 * the lifecycle and user calls made before it to the recorder module. The config helper is shared
 * with the test that installs before the activity exists.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.obterex.sdk.ObterexCallback;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.cpp.ObterexSdkWrapper;
import com.obterex.sdk.recorder.ObterexRecorder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Obterex SDK as the game calls it: the activity first, then the game's install. */
public class ObterexSdkTest extends GameTestBase {
    static final String GAME = "obterex-ff";
    static final String KEY = "obterex-key";

    /** A config enabling the named modules, each with its own object. */
    static JSONObject config(String... modules) throws Exception {
        // For config("recorder") the result is {"modules":["recorder"],"recorder":{"level":1}},
        // and the recorder's initialize receives its own object, {"level":1}.
        JSONObject config = new JSONObject().put("modules", new JSONArray(Arrays.asList(modules)));
        for (String module : modules) {
            config.put(module, new JSONObject().put("level", 1));
        }
        return config;
    }

    @Test
    public void installsAfterFailuresAndReplaysTheLifecycleCallsMadeBefore() throws Exception {
        launch(); // onCreate, onStart, onResume: no game id yet, so they wait
        ObterexSdkWrapper.logUserLogin("u0"); // waits too
        ObterexSdkWrapper.install("unknown-game", KEY, "production");
        // No config is held for unknown-game, so the install fails with ConfigLoadFailed.
        awaitLine("ObterexSdkWrapper.onInstallError(" + ObterexError.ConfigLoadFailed.toJsonString() + ")");

        server.putObterexConfig(GAME, config("recorder", "nosuch"));
        ObterexSdkWrapper.install(GAME, KEY, "production");
        // A config that lists nosuch fails with SdkNotInstall, and after that callApi returns null
        // even for the recorder.
        awaitLine("ObterexSdkWrapper.onInstallError(" + ObterexError.SdkNotInstall.toJsonString() + ")");
        assertNull(ObterexSdk.callApi("recorder.echo", new Class[]{String.class}, "hi"));

        // The calls list is cleared so that only what this successful install replays and receives
        // is compared.
        ObterexRecorder.calls.clear();
        server.putObterexConfig(GAME, config("Recorder", "held"));
        ObterexSdkWrapper.install(GAME, KEY, "production");
        assertEquals("ObterexSdkWrapper.onInstallSuccess(null)", awaitLine("ObterexSdkWrapper.onInstallSuccess("));
        // No first_launch_id is in the prefs in this test, so this install counts as the first
        // launch.
        assertTrue(ObterexSdk.isFirstLaunch());

        controller.pause();
        ObterexSdkWrapper.logNewUser("u1");
        ObterexSdkWrapper.logUserLogin("u1");
        ObterexSdkWrapper.logUserLogout();
        // The calls made before the install come after initialize, in their original order: the
        // three lifecycle calls, the login for u0, then onPause. Calls made after the install
        // reach the module directly.
        assertEquals(Arrays.asList("initialize {\"level\":1}", "onStart", "onResume", "onUserLogin u0", "onPause",
                "onNewUser u1", "onUserLogin u1", "onUserLogout"), ObterexRecorder.calls);

        // callApi takes a module.method name. A name without a dot, or one naming a module that is
        // not installed, gives null.
        assertEquals("hi", ObterexSdk.callApi("Recorder.echo", new Class[]{String.class}, "hi"));
        assertNull(ObterexSdk.callApi("recorder", new Class[]{String.class}, "hi"));
        assertNull(ObterexSdk.callApi("push.echo", new Class[]{String.class}, "hi"));
        final List<ObterexError> errors = new ArrayList<ObterexError>();
        ObterexCallback callback = new ObterexCallback() {
            @Override
            public void onError(ObterexError error) {
                errors.add(error);
            }
        };
        ObterexSdk.callApi("recorder.echo.x", new Bundle(), callback);
        ObterexSdk.callApi("push.show", new Bundle(), callback);
        // With a callback, a three-part name and a module that is not installed are both reported
        // as ReflectionError.
        assertEquals(Arrays.asList(ObterexError.ReflectionError, ObterexError.ReflectionError), errors);
    }
}
