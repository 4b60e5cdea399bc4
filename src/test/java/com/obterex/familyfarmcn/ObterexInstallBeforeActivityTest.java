package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.cpp.ObterexSdkWrapper;
import com.obterex.sdk.recorder.ObterexRecorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The Obterex SDK with the game's install made before the activity exists, on a later launch. */
public class ObterexInstallBeforeActivityTest extends GameTestBase {

    @Test
    public void installsOnceTheActivityIsCreated() throws Exception {
        // What an earlier launch left in the app's prefs.
        RuntimeEnvironment.getApplication().getSharedPreferences("obterex_sdk", Context.MODE_PRIVATE)
                .edit().putString("first_launch_id", "earlier").commit();
        server.putObterexConfig(ObterexSdkTest.GAME, ObterexSdkTest.config("recorder"));
        ObterexSdkWrapper.install(ObterexSdkTest.GAME, ObterexSdkTest.KEY, "production");
        launch();
        assertEquals("ObterexSdkWrapper.onInstallSuccess(null)", awaitLine("ObterexSdkWrapper.onInstallSuccess("));
        assertEquals(Arrays.asList("initialize {\"level\":1}", "onStart", "onResume"), ObterexRecorder.calls);
        assertFalse(ObterexSdk.isFirstLaunch());
    }
}
