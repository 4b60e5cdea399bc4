/*
 * EditText used as the dialog's input field. It swaps the IME input connection for a
 * CustomInputConnection wrapper and keeps a reference to the owning dialog, which the dialog sets
 * right after creating it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class CustomEmotionEditText extends EditText {
    private Cocos2dxCustomEditBoxDialog mCocos2dxCustomDialog;
    public CustomEmotionEditText(Context context) {
        super(context);

    }

    public CustomEmotionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }

    public CustomEmotionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by Cocos2dxCustomEditBoxDialog.onCreate immediately after construction.
     */
    public void setCocos2dxEditBoxDialog(Cocos2dxCustomEditBoxDialog pCocos2dxEditBoxDialog){
        mCocos2dxCustomDialog = pCocos2dxEditBoxDialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The keyboard talks to this wrapper instead of the default connection; false is passed,
        // as the dialog's title view also does.
        return new CustomInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

}
