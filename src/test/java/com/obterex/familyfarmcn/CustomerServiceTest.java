/*
 * Checks the customer-service manager against the Helpshift support library under Robolectric.
 * Setup logs in a guest and makes one unpaid purchase whose role fields (user role9, VIP 2, level
 * 15) later appear in a conversation's metadata. Each test initialises the manager with a JSON
 * config, then opens a screen or asks for the unread count. It reads Helpshift's own state by
 * reflection. Screens are found by running the main looper until the game starts an activity.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.helpshift.support.HSStorage;
import com.helpshift.support.SupportInternal;
import com.helpshift.support.activities.ParentActivity;
import com.helpshift.support.flows.ConversationFlow;
import com.helpshift.support.flows.CustomContactUsFlowListHolder;
import com.helpshift.support.util.Meta;
import com.tencent.ysdk.api.YSDKApi;
import com.wellaza.sdk.core.customer.CustomerServiceManager;
import com.wellaza.sdk.core.customer.Delegate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Customer service, opened after the player has logged in and tried a purchase. */
public class CustomerServiceTest extends GameTestBase {

    private final CustomerServiceManager service = CustomerServiceManager.getInstance();
    private final List<Integer> counts = new ArrayList<Integer>();
    private FamilyFarm game;

    @Before
    public void logInAndTryAPurchase() throws Exception {
        // Setup starts logged out, with payment failing, so it ends at the same unpaid purchase
        // each time.
        YSDKApi.logout();
        YSDKApi.setPayResultForTest(false);
        game = launch();
        FFSWellaZaSDK.init();
        awaitLine("FFSWellaZaSDK.onResponse(3, true");
        FFSWellaZaSDK.setLoginType(3);
        FFSWellaZaSDK.login();
        awaitLine("FFSWellaZaSDK.onResponse(0, true");
        FFSWellaZaSDK.doPurchase(new JSONObject().put("orderId", "o1").put("price", "6")
                .put("serverId", 3).put("productId", "gems60").put("productName", "Gems")
                .put("productDesc", "60 gems").put("through_cargo", "c1").put("balance", "0")
                .put("vipLv", "2").put("lv", "15").put("userId", "role9").toString());
        // Waiting for the unpaid result means the purchase call has finished before any support
        // screen is opened.
        awaitLine("FFSWellaZaSDK.onResponse(10, false");
        // Counts land in the shared list that the unread-count and init tests assert on.
        service.setDelegate(new Delegate() {
            @Override
            public void unreadCount(int count) {
                counts.add(count);
            }
        });
    }

    @Test
    public void initNeedsEveryKeyElseEveryCallIsRefused() throws Exception {
        // A full config comes first, to show that a conversation does open with it.
        service.init(config(true, "ab"));
        service.showConversation();
        assertEquals(1, opened().getIntExtra("support_mode", 0));

        JSONObject noDomain = config(true, "ab");
        // Removing only the domain makes the config incomplete.
        noDomain.remove("helpshift_domain");
        service.init(noDomain);
        service.showConversation();
        service.showFAQs();
        service.requestUnreadCount(true);
        // For 1.5 s the main looper runs in 10 ms steps, giving any screen start or count delivery
        // a chance to happen before the test asserts that none did.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(counts.isEmpty());
    }

    @Test
    public void conversationOpensWithTheRolesMetadataAndTags() throws Exception {
        String fpid = new JSONObject(FFSWellaZaSDK.getUserInfo()).getString("fpid");

        service.init(config(true, "ab"));
        service.showConversation();
        Intent conversation = opened();
        assertEquals(1, conversation.getIntExtra("support_mode", 0));
        assertShown(conversation);
        // With prefix ab, the game, user, server and role ids each gain the prefix (server 1
        // becomes abserver1). The user name 0, VIP 2 and level 15 do not. The tags are the
        // language and vip2.
        assertEquals(Arrays.asList("abid1001", "ab" + fpid, "abserver1", "abuserrole9", "0", "2", "15",
                "[\"Simplified Chinese\",\"vip2\"]"), metadata());
        // has_email true means email is required and name and email are not hidden; false swaps
        // both.
        assertEquals(Arrays.asList(true, false), emailAsked());

        service.init(config(false, ""));
        service.showConversation();
        assertEquals(1, opened().getIntExtra("support_mode", 0));
        // An empty prefix leaves the four ids bare, and the server id appears as plain 1.
        assertEquals(Arrays.asList("1001", fpid, "1", "role9"), metadata().subList(0, 4));
        assertEquals(Arrays.asList(false, true), emailAsked());
    }

    @Test
    public void faqsOfferSevenContactUsFlowsEachWithItsTag() throws Exception {
        // Clearing the holder first means the flows checked below can only come from this showFAQs
        // call.
        CustomContactUsFlowListHolder.setFlowList(null);
        service.init(config(true, "ab"));
        Locale locale = game.getResources().getConfiguration().locale;
        service.showFAQs();
        // Opening the FAQs must leave the game's locale as it was.
        assertEquals(locale, game.getResources().getConfiguration().locale);
        Intent faqs = opened();
        // A missing support_mode extra sets the FAQ screen apart from a conversation, which
        // carries 1.
        assertFalse(faqs.hasExtra("support_mode"));
        assertShown(faqs);

        List<String> tags = Arrays.asList("payments", "accounts", "bugs", "complaints", "suggestions", "queries", "other");
        List<String> labels = new ArrayList<String>();
        List<String> flowTags = new ArrayList<String>();
        // Each flow's tags sit in its private config map, under hs-custom-metadata and then
        // hs-tags, and are read here by reflection.
        Field config = ConversationFlow.class.getDeclaredField("config");
        config.setAccessible(true);
        List<?> flows = CustomContactUsFlowListHolder.getFlowList();
        assertNotNull("no contact-us flows reached Helpshift", flows);
        for (Object flow : flows) {
            labels.add(((ConversationFlow) flow).getLabel());
            Map metadata = (Map) ((Map) config.get(flow)).get("hs-custom-metadata");
            flowTags.add(Arrays.toString((String[]) metadata.get("hs-tags")));
        }
        assertEquals(Arrays.asList("支付", "账号", "异常", "不满", "意见", "问题", "其他"), labels);
        for (int i = 0; i < tags.size(); i++) {
            // Each flow's tags are the two shared ones with that flow's topic added, position by
            // position; the first, for example, is [Simplified Chinese, vip2, payments].
            assertEquals("[Simplified Chinese, vip2, " + tags.get(i) + "]", flowTags.get(i));
        }
    }

    @Test
    public void unreadCountReachesTheDelegateOnce() throws Exception {
        service.init(config(true, "ab"));
        service.requestUnreadCount(true);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s for the first count.
        while (counts.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Another 500 ms of looper time would let a second delivery arrive, yet the list must
        // still hold only the one count, 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Arrays.asList(0), counts);
    }

    private static JSONObject config(boolean hasEmail, String prefix) throws Exception {
        // has_email and helpshift_prefix are the two settings the tests vary; orientation stays
        // false throughout.
        return new JSONObject().put("helpshift_app_id", "farm_platform_20170418000000000-abcdefghij12345")
                .put("helpshift_app_key", "hs-key").put("helpshift_domain", "farm.helpshift.com")
                .put("orientation", false).put("has_email", hasEmail).put("helpshift_prefix", prefix);
    }

    /** Whether Helpshift's conversation screen requires an email, and whether it hides name and email. */
    private static List<Boolean> emailAsked() throws Exception {
        // The support library keeps its settings in a static storage field, hence the null
        // receiver.
        Field field = SupportInternal.class.getDeclaredField("storage");
        field.setAccessible(true);
        HSStorage storage = (HSStorage) field.get(null);
        return Arrays.asList(storage.getRequireEmail(), storage.getHideNameAndEmail());
    }

    /** Game, Obterex, server and user ids, then user name, VIP level, level and tags. */
    private static List<String> metadata() throws Exception {
        JSONObject meta = Meta.getCustomMeta();
        List<String> values = new ArrayList<String>();
        for (String key : new String[] {"Game ID", "Obterex ID", "Game Server ID", "Game User ID",
                "Game User Name", "Game User VIP Level", "Game User Level", "hs-tags"}) {
            values.add(String.valueOf(meta.get(key)));
        }
        return values;
    }

    /** Helpshift's screen, created from the intent as Android would, is resumed and shows its view. */
    private void assertShown(Intent intent) {
        // A resolvable intent shows the activity is declared for the app.
        assertNotNull(game.getPackageManager().resolveActivity(intent, 0));
        // setup drives the activity through create, start and resume, as a real launch would.
        ParentActivity screen = Robolectric.buildActivity(ParentActivity.class, intent).setup().get();
        assertEquals(Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    /** The next screen the game started, Helpshift's own; fails after 10 s. */
    private Intent opened() throws Exception {
        // Runs the main looper in 10 ms steps for up to 10 s and returns the first started
        // activity, which must be the support library's ParentActivity.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent intent = shadowOf(game).getNextStartedActivity();
            if (intent != null) {
                assertEquals(ParentActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(10);
        }
        fail("no screen started");
        return null;
    }
}
