/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine is not part of this project).
 * It loads the game's native library, keeps the current activity for getContext(), shows a plain
 * content view where the GL view would be, and runs GL-thread work on a thread of its own.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
    static {
        System.loadLibrary("game");
    }

    private static Cocos2dxActivity sContext = null;
    private HandlerThread mGLThread;
    private Handler mGLHandler;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLHandler.post(runnable);
    }

    /** Resumes the game after the activity came back to the front. */
    protected void resumeIfHasFocus() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnResume();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGLThread.quitSafely();
    }

    private static native void nativeOnResume();
}
