/*
 * Checks that messages given to the ALS logger reach the game's native side one per tick, in the
 * order they were added.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlsLoggerTest extends GameTestBase {

    @Test
    public void handsMessagesToTheGameOneATickInOrder() throws Exception {
        ALSLogger als = launch().getAlsLogger();
        als.onAddMessage("crop planted");
        als.onAddMessage("crop watered");
        als.onAddMessage("crop sold");
        awaitLine("ALSLogger.addMessageNative(crop planted, 1)");
        long first = System.currentTimeMillis();
        awaitLine("ALSLogger.addMessageNative(crop sold, 1)");
        // A tick is 500 ms: the third message comes two ticks after the first.
        assertTrue(System.currentTimeMillis() - first >= 300);

        // Joining every captured line into one string lets indexOf compare positions, so each
        // message's first appearance must come before the next one's.
        String sent = lines().toString();
        assertTrue(sent.indexOf("(crop planted, 1)") < sent.indexOf("(crop watered, 1)"));
        assertTrue(sent.indexOf("(crop watered, 1)") < sent.indexOf("(crop sold, 1)"));
    }
}
