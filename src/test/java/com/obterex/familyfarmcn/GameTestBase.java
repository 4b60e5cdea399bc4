package com.obterex.familyfarmcn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Starts the stand-in servers, launches FamilyFarm as Android would, and reads what the game's
 * native stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /** The signing key in the app's SDK config asset, known to the stand-in SDK server. */
    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "placeholder-app-key";

    protected static StandInServer server;
    private static PrintStream original;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private int seen = 0;
    private int next = 0;

    protected ActivityController<FamilyFarm> controller;

    @Before
    public void startServerAndCapture() throws Exception {
        if (server == null) {
            server = StandInServer.startForApp();
            server.registerGame(APP_ID, APP_KEY);
            original = System.out;
            final PrintStream console = original;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    synchronized (printed) {
                        printed.write(b);
                    }
                    console.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    synchronized (printed) {
                        printed.write(b, off, len);
                    }
                    console.write(b, off, len);
                }
            }, true, "UTF-8"));
        }
        seen = lines().size();
        next = 0;
    }

    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Launches the game as Android does: onCreate, onStart, onResume. */
    protected FamilyFarm launch() {
        controller = Robolectric.buildActivity(FamilyFarm.class).setup();
        return controller.get();
    }

    /** Every line printed since this test began. */
    protected List<String> lines() {
        String text;
        synchronized (printed) {
            text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
        List<String> all = new ArrayList<String>(Arrays.asList(text.split("\n")));
        return all.subList(Math.min(seen, all.size()), all.size());
    }

    /**
     * Runs the main looper, its clock going with real time, until a line printed after the one
     * that the last call returned starts with the text; fails after 10 s.
     */
    protected String awaitLine(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            List<String> lines = lines();
            for (int i = next; i < lines.size(); i++) {
                if (lines.get(i).startsWith(start)) {
                    next = i + 1;
                    return lines.get(i);
                }
            }
            Thread.sleep(10);
        }
        fail("no line starting with " + start + " in " + lines().subList(Math.min(next, lines().size()), lines().size()));
        return null;
    }
}
