/*
 * Checks the engine's custom edit-box dialog. Typed text reaches the game as it changes, Done
 * sends the final text, exit and Back close the box, and the field uses the custom input classes.
 * The dialog is built with the activity, shown, and the main looper idled so it is on screen
 * before the field is searched for inside its window.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxCustomEditBoxDialog;
import org.cocos2dx.lib.CustomEmotionEditText;
import org.cocos2dx.lib.CustomInputConnection;
import org.junit.Test;

public class EditBoxTest extends GameTestBase {

    private static Cocos2dxCustomEditBoxDialog show(FamilyFarm game, String message, int maxLength) {
        // single line, no suggestions, Done key
        Cocos2dxCustomEditBoxDialog dialog = new Cocos2dxCustomEditBoxDialog(game, "title",
                message, 6, 1, 1, maxLength, "Send");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Depth-first search of the view tree for the first EditText; null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void typingReachesTheGameAndDoneSendsTheCutText() throws Exception {
        Cocos2dxCustomEditBoxDialog dialog = show(launch(), "hello", 8);
        // Showing the dialog already reports its starting text.
        awaitLine("Cocos2dxHelper.nativeSetEditBoxTextChanged(hello)");
        EditText edit = editText(dialog.getWindow().getDecorView());
        edit.append(" farm");
        // The limit of 8 cuts "hello farm", 10 characters, down to "hello fa".
        awaitLine("Cocos2dxHelper.nativeSetEditBoxTextChanged(hello fa)");
        assertEquals("hello fa", edit.getText().toString());

        // IME_NULL without a key event is left to the field and sends nothing.
        edit.onEditorAction(EditorInfo.IME_NULL);
        assertTrue(dialog.isShowing());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitLine("Cocos2dxHelper.nativeSetEditTextDialogResult(hello fa)");
        assertFalse(dialog.isShowing());
        // Exactly one result line, so Done did not send twice.
        assertEquals(1, count("Cocos2dxHelper.nativeSetEditTextDialogResult("));
    }

    @Test
    public void keysGoToTheGameAndExitCloses() throws Exception {
        FamilyFarm game = launch();
        Cocos2dxCustomEditBoxDialog dialog = show(game, "", 0); // 0: no length limit
        EditText edit = editText(dialog.getWindow().getDecorView());
        edit.setText("no limit on this text");
        awaitLine("Cocos2dxHelper.nativeSetEditBoxTextChanged(no limit on this text)");

        // exit closes the box without sending a result line, as the final count of 0 confirms.
        dialog.editBoxCallFunc("exit", null);
        assertFalse(dialog.isShowing());

        // Back is reported and still closes the box.
        dialog = show(game, "", 0);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // 4 is the value of KEYCODE_BACK.
        awaitLine("Cocos2dxHelper.nativeEditBoxBtnClicked(KeyEvent,4)");
        assertFalse(dialog.isShowing());
        assertEquals(0, count("Cocos2dxHelper.nativeSetEditTextDialogResult("));
    }

    @Test
    public void theFieldTypesThroughTheEmotionConnection() {
        EditText edit = editText(show(launch(), "", 0).getWindow().getDecorView());
        // The dialog's field is the emotion subclass, and its input connection is the wrapper
        // type.
        assertTrue(edit instanceof CustomEmotionEditText);
        InputConnection connection = edit.onCreateInputConnection(new EditorInfo());
        assertTrue(connection instanceof CustomInputConnection);
        // Text committed through the connection lands in the field, so the wrapper passes edits
        // through to its target.
        connection.commitText("hi", 1);
        assertEquals("hi", edit.getText().toString());
    }

    @Test
    public void numericPasswordKeepsTheNumberKeypad() {
        Cocos2dxCustomEditBoxDialog dialog = new Cocos2dxCustomEditBoxDialog(launch(), "title", "", 2, 0, 1, 6, "Send");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected type keeps the number class and signed flag and adds the numeric password
        // variation.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                editText(dialog.getWindow().getDecorView()).getInputType());
    }

    /**
     * Counts every captured line that starts with the given text.
     */
    private int count(String start) {
        int n = 0;
        for (String line : lines()) {
            if (line.startsWith(start)) {
                n++;
            }
        }
        return n;
    }
}
