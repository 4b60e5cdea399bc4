/*
 * Checks the tracking that FamilyFarm sets up at start. With no active network, the game shows a
 * connectivity error dialog and leaves Adjust disabled. Once online, a fresh launch enables
 * Adjust, logs the referrer extra from its intent, and hands game events and pauses to Adjust's
 * package handler, which is replaced here by one that only records what it gets. A second test
 * checks that the manifest routes the install referrer broadcast to the game's receiver.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IPackageHandler;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.ResponseData;
import com.adjust.sdk.SessionParameters;
import com.obterex.familyfarmcn.Native.InstallReferrerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingTest extends GameTestBase {

    @Test
    public void startsAdjustOnlyWhenOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // as an install grants it
        // The handler records each package's event_token, plus a paused marker when sending
        // pauses. Events arrive off the test thread, so the list is one that can be written while
        // the test reads it.
        final List<String> handed = new CopyOnWriteArrayList<String>(); // Adjust's packages go nowhere
        AdjustFactory.setPackageHandler(new IPackageHandler() {
            public void init(IActivityHandler activityHandler, Context context, boolean startsSending) { }
            public void addPackage(ActivityPackage activityPackage) { handed.add(activityPackage.getParameters().get("event_token")); }
            public void sendFirstPackage() { }
            public void sendNextPackage(ResponseData responseData) { }
            public void closeFirstPackage(ResponseData responseData, ActivityPackage activityPackage) { }
            public void pauseSending() { handed.add("paused"); }
            public void resumeSending() { }
            public void updatePackages(SessionParameters sessionParameters) { }
            public void teardown(boolean deleteState) { }
        });
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        // A null active network makes the first launch offline.
        net.setActiveNetworkInfo(null);
        launch();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("Internet Connectivity Error", shadowOf(offline).getTitle());
        assertFalse(Adjust.isEnabled());
        // The offline activity is closed here, since the controller is replaced below and the base
        // class closes only the current one after the test.
        controller.pause().stop().destroy();

        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        // The referrer is given as an intent extra, and the launch is expected to log it under the
        // Google Campaign Tracking tag.
        Intent fromPlay = new Intent(app, FamilyFarm.class).putExtra("referrer", "utm_source=play&utm_campaign=spring");
        controller = Robolectric.buildActivity(FamilyFarm.class, fromPlay).setup();
        assertTrue(Adjust.isEnabled());
        // No new dialog appears when online: the latest one is still the offline dialog from the
        // first launch.
        assertSame(offline, ShadowAlertDialog.getLatestAlertDialog());
        boolean read = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Google Campaign Tracking")) {
            read |= item.msg.equals("extra string referrer =utm_source=play&utm_campaign=spring");
        }
        assertTrue(read);

        // The event reaches the handler asynchronously, so the test polls for its token rather
        // than asserting at once.
        TrackingServiceHandler.onAdjustEvent("abc123");
        awaitHanded(handed, "abc123");
        handed.clear();
        // Pausing the activity pauses Adjust's sending, which shows up as the paused marker.
        controller.pause();
        awaitHanded(handed, "paused");
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, then fails with the list's contents in the
     * message.
     */
    private static void awaitHanded(List<String> handed, String item) throws InterruptedException {
        for (int i = 0; i < 200 && !handed.contains(item); i++) {
            Thread.sleep(25);
        }
        assertTrue(handed + " lacks " + item, handed.contains(item));
    }

    @Test
    public void acceptsAndIgnoresInstallReferrers() {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=play");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
        // Exactly one receiver in this package is declared for the referrer action, and it is
        // InstallReferrerReceiver.
        assertEquals(1, receivers.size());
        assertEquals(InstallReferrerReceiver.class.getName(), receivers.get(0).activityInfo.name);

        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        // Receiving the referrer starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
