/*
 * Drives the channel SDK the way the game does, then checks both the response lines it reports
 * back and the requests the test server receives. Each response is a line
 * FFSWellaZaSDK.onResponse(code, success, payload), and the helpers wait for one, check its code
 * and cut out the payload. The codes seen here are 3 init, 0 login, 1 refused login, 5 logout, 11
 * order created, 8 purchase done, 10 unpaid, 9 consume failed and 12 bad cargo. The server and
 * YSDKApi keep their state between tests, so each test resets them first.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** The channel SDK's init, login, logout and purchase, as the game calls them. */
public class ChannelSdkTest extends GameTestBase {

    private static final String RESPONSE = "FFSWellaZaSDK.onResponse(";

    @Before
    public void resetStandIns() {
        // Each test starts logged out, with payments failing and consume working, so one test's
        // setup does not leak into the next.
        YSDKApi.logout();
        YSDKApi.setPayResultForTest(false);
        server.setConsumeDown(false);
    }

    @Test
    public void initLoginsAndLogout() throws Exception {
        startSdk();
        assertEquals(4, FFSWellaZaSDK.getChannelId());
        assertEquals("yingyongbao", FFSWellaZaSDK.getChannelName());
        assertFalse(FFSWellaZaSDK.isLoggedIn());

        // A guest login returns an id that must match the fpid in the user info.
        String guest = login(3);
        assertEquals(guest, new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid"));
        Map<String, String> sent = last("/sdk/login");
        assertEquals("1001", sent.get("game_id"));
        assertEquals("4", sent.get("channelId"));
        logout();

        String qq = login(1);
        assertNotEquals(guest, qq);
        // The first login of type 1 records exactly one new_user event for that id.
        assertEquals(1, newUserRecords(qq, 1));
        logout();
        assertEquals(qq, login(1));
        // The pause leaves time for any further new_user record from the repeated login, and the
        // count must still be 1.
        Thread.sleep(500);
        assertEquals(1, newUserRecords(qq, 1));

        // the channel's token never reaches a monitoring record of a login
        int traced = 0;
        for (Map<String, String> record : server.received("/sdk/trace")) {
            if ("login_with_channel".equals(record.get("method"))) {
                traced++;
                for (Map<String, String> sentLogin : server.received("/sdk/login")) {
                    assertFalse(record.get("params").contains(sentLogin.get("platToken")));
                }
            }
        }
        // Three logins ran above (guest, then type 1 twice), so at least three traced
        // login_with_channel records must have been checked against every token sent.
        assertTrue(traced >= 3);
    }

    @Test
    public void loginRefusedByServer() throws Exception {
        startSdk();
        // Registering the game under a different key makes the server's signature check fail,
        // which comes back as code 1 with "sign error". The finally block restores the real key so
        // later tests can log in.
        server.registerGame(APP_ID, "another-key");
        try {
            FFSWellaZaSDK.setLoginType(3);
            FFSWellaZaSDK.login();
            assertEquals(RESPONSE + "1, false, sign error)", awaitLine(RESPONSE));
        } finally {
            server.registerGame(APP_ID, APP_KEY);
        }
        assertFalse(FFSWellaZaSDK.isLoggedIn());
        assertNull(FFSWellaZaSDK.getUserInfo());
    }

    @Test
    public void purchasesUnpaidPaidAndMalformed() throws Exception {
        startSdk();
        login(3);
        int orders = server.received("/pay/order").size();
        // Renaming userId to user makes the cargo malformed. Code 12 comes back and no order
        // request reaches the server.
        FFSWellaZaSDK.doPurchase(cargo().toString().replace("\"userId\"", "\"user\""));
        assertEquals(RESPONSE + "12, false, )", awaitLine(RESPONSE));
        assertEquals(orders, server.received("/pay/order").size());

        int consumes = server.received("/pay/consume").size();
        FFSWellaZaSDK.doPurchase(cargo().toString());
        // With payment failing, the order is still created for the cargo's price of 6 and is then
        // reported as code 10.
        String unpaid = ordered();
        assertEquals("6", last("/pay/order").get("amount"));
        assertTrue(awaitLine(RESPONSE).startsWith(RESPONSE + "10, false, "));

        YSDKApi.setPayResultForTest(true);
        // Payment now succeeds: a new order id, then code 8 carrying that same id, and exactly one
        // consume request naming it.
        FFSWellaZaSDK.doPurchase(cargo().toString());
        String paid = ordered();
        assertNotEquals(unpaid, paid);
        assertEquals(paid, succeeded());
        assertEquals(consumes + 1, server.received("/pay/consume").size());
        assertEquals(paid, last("/pay/consume").get("order_id"));
    }

    @Test
    public void failedConsumeIsReplayedAfterNextLogin() throws Exception {
        startSdk();
        login(3);
        // With consume failing, each paid order ends in code 9, and the two orders together make
        // ten consume requests.
        server.setConsumeDown(true);
        YSDKApi.setPayResultForTest(true);
        int consumes = server.received("/pay/consume").size();
        FFSWellaZaSDK.doPurchase(cargo().toString());
        String order = ordered();
        assertTrue(awaitLine(RESPONSE).startsWith(RESPONSE + "9, false, "));
        FFSWellaZaSDK.doPurchase(cargo().toString());
        String second = ordered();
        assertTrue(awaitLine(RESPONSE).startsWith(RESPONSE + "9, false, "));
        assertEquals(consumes + 10, server.received("/pay/consume").size());

        server.setConsumeDown(false);
        logout();
        // The next login replays both pending consumes with one request each, so both orders
        // finally report code 8. They can arrive in either order, hence the set comparison.
        login(3);
        assertEquals(new HashSet<>(Arrays.asList(order, second)), new HashSet<>(Arrays.asList(succeeded(), succeeded())));
        assertEquals(consumes + 12, server.received("/pay/consume").size());
    }

    /**
     * Launches the game and waits for a successful init (code 3) before anything else runs.
     */
    private void startSdk() throws Exception {
        launch();
        FFSWellaZaSDK.init();
        assertEquals(RESPONSE + "3, true, success)", awaitLine(RESPONSE));
    }

    /** Logs in with the type (1 QQ, 3 guest); returns the fpid reported to the game. */
    private String login(int type) throws Exception {
        FFSWellaZaSDK.setLoginType(type);
        FFSWellaZaSDK.login();
        String line = awaitLine(RESPONSE);
        assertTrue(line, line.startsWith(RESPONSE + "0, true, "));
        assertTrue(FFSWellaZaSDK.isLoggedIn());
        // The payload after "0, true, ", without the closing parenthesis, is the login result
        // JSON; its channelId field is what this method returns.
        JSONObject result = new JSONObject(line.substring((RESPONSE + "0, true, ").length(), line.length() - 1));
        assertEquals("yingyongbao", result.getString("channelName"));
        return result.getString("channelId");
    }

    private void logout() throws Exception {
        FFSWellaZaSDK.logout();
        assertEquals(RESPONSE + "5, true, )", awaitLine(RESPONSE));
        assertFalse(FFSWellaZaSDK.isLoggedIn());
        assertNull(FFSWellaZaSDK.getUserInfo());
    }

    private String ordered() throws Exception {
        String line = awaitLine(RESPONSE);
        // Order ids reported with code 11 start with DD; the id is the text between that prefix
        // and the closing parenthesis.
        assertTrue(line, line.startsWith(RESPONSE + "11, true, DD"));
        return line.substring((RESPONSE + "11, true, ").length(), line.length() - 1);
    }

    private String succeeded() throws Exception {
        String line = awaitLine(RESPONSE);
        assertTrue(line, line.startsWith(RESPONSE + "8, true, "));
        return new JSONObject(line.substring((RESPONSE + "8, true, ").length(), line.length() - 1)).getString("orderId");
    }

    private static JSONObject cargo() throws Exception {
        return new JSONObject().put("orderId", "game-1").put("price", "6").put("serverId", 3)
                .put("productId", "rc60").put("productName", "60 RC").put("productDesc", "coins")
                .put("through_cargo", "cargo-1").put("balance", "0").put("vipLv", "1").put("lv", "12")
                .put("userId", "u1");
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> all = server.received(path);
        return all.get(all.size() - 1);
    }

    /** BI new_user records for the fpid, waiting up to 5 s for at least `least`. */
    private static int newUserRecords(String fpid, int least) throws Exception {
        int count = 0;
        // Up to 50 rounds of 100 ms, about 5 s, stopping once `least` records are present; each
        // round recounts from scratch.
        for (int i = 0; i < 50 && count < least; i++) {
            count = 0;
            for (Map<String, String> record : server.received("/sdk/trace")) {
                if ("new_user".equals(record.get("event")) && fpid.equals(record.get("fpid"))) {
                    count++;
                }
            }
            if (count < least) {
                Thread.sleep(100);
            }
        }
        return count;
    }
}
