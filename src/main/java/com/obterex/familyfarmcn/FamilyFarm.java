/*
 * Sets up the game's activity and relays its lifecycle to helpers and SDKs. onCreate stores the
 * activity as the shared instance, creates the tracking, ALS logging, web view and GL view
 * helpers, then starts the Obterex SDK and the channel SDK. Most later callbacks call the base
 * class first and then forward to the helpers and both SDKs; onDestroy notifies them before the
 * base class. mIsForeground follows onResume and onPause for isAppForeground. Back presses go
 * through the channel SDK's exit flow instead of the default behaviour.
 */
package com.obterex.familyfarmcn;

import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.cpp.ObterexSdkWrapper;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the Java parts that the game calls through JNI and forwards the
 * activity's lifecycle to them, to the Obterex SDK and to the channel SDK.
 */
public class FamilyFarm extends Cocos2dxActivity {

    /**
     * Handle returned by sharedInstance(); null until onCreate runs, then it points at the most
     * recently created activity.
     */
    private static FamilyFarm sInstance = null;

    private TrackingServiceHandler mTrackingHandler;
    private ALSLogger mAlsLogger;
    private WebViewHandler mWebViewHandler;
    private CustomGLViewHandler mGLViewHandler;
    /**
     * True between onResume and onPause; read through isAppForeground().
     */
    private boolean mIsForeground = false;

    public static FamilyFarm sharedInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so code run during the base-class setup can already reach this
        // activity through sharedInstance().
        sInstance = this;
        super.onCreate(savedInstanceState);

        // PermissionUtil gets this activity here, before any permission result can be forwarded to
        // it in onRequestPermissionsResult.
        PermissionUtil.INSTANCE.init(this);

        mTrackingHandler = new TrackingServiceHandler();
        mTrackingHandler.initialize();

        mAlsLogger = new ALSLogger();
        mAlsLogger.startALSLogging();

        mWebViewHandler = new WebViewHandler();
        mWebViewHandler.instantiate();

        // Unlike the other helpers, the GL view handler gets no setup call here; the only call it
        // later receives is onResume.
        mGLViewHandler = new CustomGLViewHandler();

        // The SDKs start after every helper field is set; the lifecycle methods below use those
        // fields, so they depend on onCreate having run first.
        ObterexSdkWrapper.onCreate(this);
        DDSdk.getInstance().onCreate(this);
    }

    public TrackingServiceHandler getTrackingHandler() {
        return mTrackingHandler;
    }

    public ALSLogger getAlsLogger() {
        return mAlsLogger;
    }

    public WebViewHandler getWebViewHandler() {
        return mWebViewHandler;
    }

    public boolean isAppForeground() {
        return mIsForeground;
    }

    public void resumeOnHandler() {
        resumeIfHasFocus();
    }

    /** The channel may show its own exit view; without one the game closes. */
    public void exitGame() {
        // Only onGameHasExitView is overridden; when the channel SDK calls it, the activity
        // finishes.
        DDSdk.getInstance().onBackPressed(new SDKInterface.ExitCallBack() {
            @Override
            public void onGameHasExitView() {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mTrackingHandler.onStart();
        ObterexSdkWrapper.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
        mTrackingHandler.onResume();
        mGLViewHandler.onResume();
        ObterexSdkWrapper.onResume(this);
        DDSdk.getInstance().onResume(this, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsForeground = false;
        mTrackingHandler.onPause();
        ObterexSdkWrapper.onPause(this);
        DDSdk.getInstance().onPause(this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mTrackingHandler.onStop();
        ObterexSdkWrapper.onStop(this);
        DDSdk.getInstance().onStop(this, null);
    }

    @Override
    protected void onDestroy() {
        // Helpers and SDKs are notified before super.onDestroy, the reverse of the other
        // callbacks, so they run before the base class tears the activity down.
        mTrackingHandler.onDestroy();
        ObterexSdkWrapper.onDestroy(this);
        DDSdk.getInstance().onDestroy(this, null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ObterexSdkWrapper.onActivityResult(this, requestCode, resultCode, data);
        DDSdk.getInstance().onActivityResult(requestCode, resultCode, data, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent; without it the activity
        // would keep reporting the launch intent.
        setIntent(intent);
        DDSdk.getInstance().onNewIntent(intent, null);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity does not close here; closing is
        // left to the channel flow in exitGame.
        mTrackingHandler.onBackPressed();
        exitGame();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class handles the result first, then PermissionUtil gets the same arrays
        // together with this activity.
        PermissionUtil.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
