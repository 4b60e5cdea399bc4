/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxHelper: the edit box's text, button and result
 * calls are handed to the game's native side, and getWinRect gives the window's size.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class Cocos2dxHelper {

    public static void setEditBoxTextChanged(final String text) {
        nativeSetEditBoxTextChanged(text);
    }

    public static void editBoxBtnClicked(final String message) {
        nativeEditBoxBtnClicked(message);
    }

    public static void setEditTextDialogResult(final String result) {
        nativeSetEditTextDialogResult(result);
    }

    public static Rect getWinRect() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) Cocos2dxActivity.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    private static native void nativeSetEditBoxTextChanged(String text);

    private static native void nativeEditBoxBtnClicked(String message);

    private static native void nativeSetEditTextDialogResult(String result);
}
