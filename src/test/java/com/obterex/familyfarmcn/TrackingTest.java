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
import com.adjust.sdk.IRequestHandler;
import com.obterex.familyfarmcn.Native.InstallReferrerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

public class TrackingTest extends GameTestBase {

    @Test
    public void startsAdjustOnlyWhenOnline() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // as an install grants it
        AdjustFactory.setRequestHandler(new IRequestHandler() { // Adjust's packages go nowhere
            public void init(IPackageHandler handler) { }
            public void sendPackage(ActivityPackage activityPackage, int queueSize) { }
            public void teardown() { }
        });
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

        net.setActiveNetworkInfo(null);
        launch();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("Internet Connectivity Error", shadowOf(offline).getTitle());
        assertFalse(Adjust.isEnabled());
        controller.pause().stop().destroy();

        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        Intent fromPlay = new Intent(app, FamilyFarm.class).putExtra("referrer", "utm_source=play&utm_campaign=spring");
        controller = Robolectric.buildActivity(FamilyFarm.class, fromPlay).setup();
        assertTrue(Adjust.isEnabled());
        assertSame(offline, ShadowAlertDialog.getLatestAlertDialog());
        boolean read = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Google Campaign Tracking")) {
            read |= item.msg.equals("extra string referrer =utm_source=play&utm_campaign=spring");
        }
        assertTrue(read);
    }

    @Test
    public void acceptsAndIgnoresInstallReferrers() {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=play");
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(referrer, 0);
        assertEquals(1, receivers.size());
        assertEquals(InstallReferrerReceiver.class.getName(), receivers.get(0).activityInfo.name);

        app.sendBroadcast(referrer);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
