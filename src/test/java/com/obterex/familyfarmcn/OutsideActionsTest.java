/*
 * Checks the NFFUtils calls that leave the game or handle text. Opening a URL or a mail starts a
 * matching activity intent, and hashing, URL encoding and the clipboard give back what the game
 * expects to read.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obterex.familyfarmcn.Native.NFFUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class OutsideActionsTest extends GameTestBase {

    @Test
    public void opensUrlsAndMail() {
        ShadowActivity game = shadowOf(launch());
        assertTrue(NFFUtils.openURL("https://www.example.com/farm/news?id=7"));
        Intent view = game.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://www.example.com/farm/news?id=7"), view.getData());

        // A string without a scheme is refused, and no activity is started.
        assertFalse(NFFUtils.openURL("www.example.com/no scheme"));
        assertNull(game.getNextStartedActivity());

        // The recipient goes in as a one-element EXTRA_EMAIL array, and the subject and body go
        // into their own extras.
        assertTrue(NFFUtils.sendEmail("Help", "My farm is gone", "support@example.com"));
        Intent mail = game.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My farm is gone", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signsEncodesAndCopiesText() {
        launch();
        // RFC 4231 test case 2: HMAC-SHA256("Jefe", "what do ya want for nothing?"), Base64 with a line end.
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=\n",
                NFFUtils.GenerateSha256("Jefe", "what do ya want for nothing?"));
        // Characters listed in the second argument stay as they are: the slash is kept, while the
        // space and question mark are percent-encoded.
        assertEquals("a%20b/c%3Fd", NFFUtils.urlEncoding("a b/c?d", "/"));

        // An empty clipboard reads as an empty string, not null. The main looper is idled after
        // copying and before the text is read back.
        assertEquals("", NFFUtils.getClipBoardText()); // nothing copied yet
        assertTrue(NFFUtils.copyToClipBoard("FARM-CODE-42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FARM-CODE-42", NFFUtils.getClipBoardText());
    }
}
