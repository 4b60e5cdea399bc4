/*
 * Checks NFFUtils' device and app queries against values set through Robolectric: version, name,
 * country, Android id, subscriber id, brightness, network state and text measurement. Each test
 * launches the game before calling the helpers.
 */
package com.obterex.familyfarmcn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obterex.familyfarmcn.Native.NFFUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceInfoTest extends GameTestBase {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void reportsTheAppAndDeviceAsAndroidDoes() {
        FamilyFarm game = launch();
        assertEquals("1.0.0.1", NFFUtils.getVersionString());
        assertEquals("Family Farm", NFFUtils.getAppName());
        // The zh-rCN qualifier gives the country CN.
        assertEquals("CN", NFFUtils.getCountryCode());

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", NFFUtils.getAndroidId());

        TelephonyManager phone = (TelephonyManager) game.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSubscriberId("460011234567890");
        // Only the first five digits of the subscriber id come back, and a four-digit id gives an
        // empty string.
        assertEquals("46001", NFFUtils.getIMSI());
        shadowOf(phone).setSubscriberId("4600");
        assertEquals("", NFFUtils.getIMSI());

        assertEquals(1f, NFFUtils.getBrightness(), 0f); // no system setting
        Settings.System.putInt(game.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // 51 within the setting's 0 to 255 range is 0.2.
        assertEquals(0.2f, NFFUtils.getBrightness(), 0.001f);
        game.getWindow().getAttributes().screenBrightness = 0.7f;
        // A brightness set on the window's attributes wins over the system setting.
        assertEquals(0.7f, NFFUtils.getBrightness(), 0f);
    }

    @Test
    public void followsTheNetwork() {
        FamilyFarm game = launch();
        ShadowConnectivityManager net = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Robolectric's default active network counts as connected but not as Wi-Fi.
        assertTrue(NFFUtils.isNetworkAvailable());
        assertFalse(NFFUtils.isConnectedByWifi());

        net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // Wi-Fi counts once its info says connected, though the active network is unchanged.
        assertTrue(NFFUtils.isConnectedByWifi());

        net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        // An active network that is still connecting, or no active network at all, means no
        // network.
        assertFalse(NFFUtils.isNetworkAvailable());
        net.setActiveNetworkInfo(null);
        assertFalse(NFFUtils.isNetworkAvailable());
    }

    @Test
    public void measuresTextAsTheEngineWrapsIt() {
        launch();
        String text = "Welcome back to the farm, your crops are ready";
        float[] line = size(NFFUtils.getActualContentSize(text, "Arial", "20", "0"));
        // A width of 0 means no wrapping; half the single-line width forces the text onto two or
        // more lines.
        int maxWidth = (int) (line[0] / 2);

        float[] wrapped = size(NFFUtils.getActualContentSize(text, "Arial", "20", String.valueOf(maxWidth)));
        assertTrue(wrapped[0] <= maxWidth);
        // The wrapped height must be a whole number of line heights, at least two.
        assertTrue(wrapped[1] >= 2 * line[1] && wrapped[1] % line[1] == 0);
        // An explicit newline gives exactly two line heights.
        assertEquals(2 * line[1], size(NFFUtils.getActualContentSize("Welcome\nback", "Arial", "20", "0"))[1], 0f);

        // a first word wider than the limit gives the limit
        float[] old = size(NFFUtils.getActualContentSizeOld(text, "Arial", "20", "3"));
        assertEquals(3f, old[0], 0f);
        assertTrue(old[1] > 0);
    }

    private static float[] size(String widthPlusHeight) {
        // Results come as width+height text; the plus is escaped because split takes a regex.
        String[] parts = widthPlusHeight.split("\\+");
        return new float[] {Float.parseFloat(parts[0]), Float.parseFloat(parts[1])};
    }
}
