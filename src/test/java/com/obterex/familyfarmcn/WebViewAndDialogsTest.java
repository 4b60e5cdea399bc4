/*
 * Checks the views and dialogs that NFFUtils opens over the game. These are a web view placed by
 * margins and size in a layer added to the content view, then removed and destroyed; a
 * three-button message box where each button reports its index to the native side; a like-us alert
 * whose positive button opens its URL; and two error dialogs.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obterex.familyfarmcn.Native.NFFUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewAndDialogsTest extends GameTestBase {

    @Test
    public void opensAndRemovesTheWebView() {
        FamilyFarm game = launch();
        // The numbers are left, top, width and height, applied as the web view's LinearLayout
        // margins and size.
        NFFUtils.openWebView("https://example.com/news", 10, 20, 300, 200);
        // The content holds the game's view, then the web view's layer.
        ViewGroup layer = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
        WebView web = (WebView) layer.getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);

        NFFUtils.destroyWebView();
        // Destroying the web view empties its layer and calls destroy on the view.
        assertEquals(0, layer.getChildCount());
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void eachMessageBoxButtonReachesTheGame() throws Exception {
        launch();
        // Each pair is a dialog button and the index the game receives for it: positive 1,
        // negative 0, neutral 2.
        int[][] buttons = {{DialogInterface.BUTTON_POSITIVE, 1}, {DialogInterface.BUTTON_NEGATIVE, 0},
                {DialogInterface.BUTTON_NEUTRAL, 2}};
        for (int[] button : buttons) {
            // The three numbers after the texts are 7, 9 and 5, and the click line prints them as
            // 5, 7, index, 9, so their order is checked as well.
            NFFUtils.showMessageBox("Gift", "Send a gift?", "No", "Yes", "Later", 7, 9, 5);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Gift", shadowOf(dialog).getTitle().toString());
            dialog.getButton(button[0]).performClick();
            // Each wait looks only past the previous match, so every click must print a line of
            // its own.
            awaitLine("NFFUtils.onMessageButtonClick(5, 7, " + button[1] + ", 9)");
        }
    }

    @Test
    public void likeUsOpensTheUrlAndErrorDialogsShow() {
        FamilyFarm game = launch();
        NFFUtils.likeUsAlert("Like us", "Do you like the farm?", "https://example.com/like", "OK", "Later");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled after the click so that the URL's view intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/like", view.getDataString());

        // internetOff shows the connectivity error dialog, and linkError then shows a separate
        // installation error dialog.
        NFFUtils.internetOff();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet Connectivity Error", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
        NFFUtils.linkError();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Family Farm installation is crashed", shadowOf(dialog).getTitle().toString());
        assertTrue(dialog.isShowing());
    }
}
