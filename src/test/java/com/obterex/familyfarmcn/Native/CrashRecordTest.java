/*
 * Checks the crash helpers in NFFUtils. Reading a log keeps a window around the last crash marker,
 * clipped to the ends of the log, or gives null when there is no marker. After a launch, saveCrash
 * sets a flag in the savecrash preferences, and the native crash call throws.
 */
package com.obterex.familyfarmcn.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.obterex.familyfarmcn.FamilyFarm;
import com.obterex.familyfarmcn.GameTestBase;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class CrashRecordTest extends GameTestBase {
    private static final String MARKER =
            "F DEBUG   : *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***";

    @Test
    public void keepsTheLogAroundTheLastCrash() throws IOException {
        // A log of plain lines with no marker gives null, not an empty string.
        assertNull(NFFUtils.readAllOf(log(100, -1, -1)));

        // Marker at line 1000 of 1500 (an older one at 300): lines 800 to 1199 are kept.
        String[] kept = NFFUtils.readAllOf(log(1500, 300, 1000)).split("\n");
        // That is 200 lines before the marker at 1000 and 199 after it; the older marker at 300
        // lies outside this window, so only the last marker decides where it falls.
        assertEquals(400, kept.length);
        assertEquals("line 800", kept[0]);
        assertEquals(MARKER, kept[200]);
        assertEquals("line 1199", kept[399]);

        // Marker at line 50 of 100: the window is clipped to the whole log.
        kept = NFFUtils.readAllOf(log(100, -1, 50)).split("\n");
        assertEquals(100, kept.length);
        assertEquals("line 0", kept[0]);
    }

    @Test
    public void recordsThatTheGameCrashed() {
        FamilyFarm game = launch();
        SharedPreferences prefs = game.getSharedPreferences("savecrash", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("gamecrashed", false));
        NFFUtils.saveCrash();
        assertTrue(prefs.getBoolean("gamecrashed", false));

        // nativeCrashed must throw a RuntimeException with a fixed message rather than return.
        RuntimeException crash = assertThrows(RuntimeException.class, new org.junit.function.ThrowingRunnable() {
            @Override
            public void run() {
                NFFUtils.nativeCrashed();
            }
        });
        assertEquals("This is a crash", crash.getMessage());
    }

    /**
     * Builds a log of numbered lines, each ending in a newline. A marker index of -1 matches no
     * line, so that argument adds no marker.
     */
    private static ByteArrayInputStream log(int lines, int marker1, int marker2) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines; i++) {
            text.append(i == marker1 || i == marker2 ? MARKER : "line " + i).append('\n');
        }
        return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
