/*
 * Launches the game the way Android does, checks that its shared instance is the launched
 * activity, then waits for a logged message and a pause-and-resume to show up as printed native
 * lines, in that order.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FamilyFarmStartTest extends GameTestBase {

    @Test
    public void startsTheGameAndItsParts() throws Exception {
        FamilyFarm game = launch();
        assertSame(game, FamilyFarm.sharedInstance());
        game.getAlsLogger().onAddMessage("first message");
        awaitLine("ALSLogger.addMessageNative(first message, 1)");
        controller.pause().resume();
        awaitLine("Cocos2dxActivity.nativeOnResume()");
    }
}
