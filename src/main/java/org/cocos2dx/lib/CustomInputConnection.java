package org.cocos2dx.lib;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps the input connection that the platform gives the edit box's views.
 */
public class CustomInputConnection extends InputConnectionWrapper {

    public CustomInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }
}
