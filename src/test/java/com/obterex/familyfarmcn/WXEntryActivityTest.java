/*
 * Checks WXEntryActivity, which takes WeChat's responses. Each share result is reported once, as
 * JSON, through the init callback registered on DDSdk, and then the activity finishes. Results
 * arrive either through onResp directly or through an intent built by the WeChat SDK's own message
 * channel, at creation or as a new intent.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tmgp.ffschinayyb.wxapi.WXEntryActivity;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivityTest extends GameTestBase {

    /**
     * Collects each message passed to commonCallBack; none of the other callbacks records
     * anything.
     */
    private final List<String> reports = new ArrayList<String>();

    @Before
    public void registerInitCallBack() {
        // Registered before each test so that reports collects the share results.
        DDSdk.getInstance().ddOpenRegisterInitCallBack(new SDKInterface.InitCallBack() {
            public void commonCallBack(String msg) { reports.add(msg); }
            public void LogoutSucceed() { }
            public void LogoutFailed(String msg) { }
            public void initSucceed(String msg) { }
            public void initFailed(String msg) { }
            public void switchAccount(boolean result, String uid, String session, String msg) { }
        });
    }

    /**
     * Builds a share response with the given error code; in the WeChat SDK, 0 is success, -2 is a
     * user cancel, and other negative codes are failures.
     */
    private static BaseResp share(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    private void assertReported(BaseResp resp, String result) {
        // A fresh activity is built for each response, since each one finishes after onResp.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        int before = reports.size();
        activity.onResp(resp);
        assertTrue(activity.isFinishing());
        // A null result means nothing may be reported. Otherwise exactly one new report is
        // expected, with platform WECHART and the given result.
        assertEquals(result == null ? before : before + 1, reports.size());
        if (result != null) {
            assertEquals("{\"platform\":\"WECHART\",\"result\":\"" + result + "\"}", reports.get(before));
        }
    }

    @Test
    public void reportsEachShareResultAndFinishes() {
        launch();
        assertReported(share(0), "SUCCESS");
        // A cancel is reported as CANNEL, and both -3 and -1 map to FAIL.
        assertReported(share(-2), "CANNEL");
        assertReported(share(-3), "FAIL");
        assertReported(share(-1), "FAIL");
        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = 0;
        // A login response is not a share, so the activity finishes without a report.
        assertReported(login, null);
    }

    @Test
    public void handsWeChatsIntentsToTheShareApi() throws Exception {
        FamilyFarm game = launch();
        FFSWellaZaSDK.init();
        // Waits until init's response line is printed before the callback is replaced.
        awaitLine("FFSWellaZaSDK.onResponse(3, true");
        registerInitCallBack(); // the game's own init callback drops share results
        // The response is read from the launch intent when the activity is created, and the cancel
        // is reported.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(game, share(-2))).setup();
        assertEquals("[{\"platform\":\"WECHART\",\"result\":\"CANNEL\"}]", reports.toString());

        // A later response arrives as a new intent to the same activity.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup()
                .newIntent(fromWeChat(game, share(0))).get();
        // The second report is the success carried by the new intent, and the activity finishes
        // after it.
        assertEquals("{\"platform\":\"WECHART\",\"result\":\"SUCCESS\"}", reports.get(1));
        assertTrue(activity.isFinishing());
    }

    /** The intent WeChat sends back, made by the WeChat SDK's own message channel. */
    private static Intent fromWeChat(FamilyFarm game, BaseResp resp) {
        // Sending through MMessageActV2 starts an activity from the game; that intent is taken
        // from the shadow and returned rather than delivered.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = game.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(game, args);
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The token extra is put on the intent before it is handed to WXEntryActivity.
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }
}
