// Stand-in for Tencent YSDK's YSDKApi (sign-in with QQ / WeChat / guest, and billing); not the real YSDK.
// Login always succeeds; billing answers unpaid unless a test calls setPayResultForTest(true).
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.UUID;

/** YSDK's entry points: lifecycle, login record, login, logout and billing. */
public class YSDKApi {

    private static String TAG = "YSDKApi";
    private static final int PLATFORM_QQ = 1;
    private static final int PLATFORM_WX = 2;
    private static final int PLATFORM_GUEST = 3;

    private static UserListener sUserListener = null;
    private static UserLoginRet sLoginRecord = null;
    // one open id per platform, kept for the life of the process
    private static final HashMap<Integer, String> sOpenIds = new HashMap<Integer, String>();
    private static boolean sPayResultForTest = false;

    public static void onCreate(Activity activity) {
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    /**
     * No wake-ups come from other apps here, so there is nothing to read from the intent.
     */
    public static void handleIntent(Intent intent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Logs in at once with the platform's open id and fresh tokens, keeps the record and answers
     * the user listener's OnLoginNotify before returning. None counts as guest.
     */
    public static synchronized void login(ePlatform platform) {
        int platformId;
        if (platform == ePlatform.QQ) {
            platformId = PLATFORM_QQ;
        } else if (platform == ePlatform.WX) {
            platformId = PLATFORM_WX;
        } else {
            platformId = PLATFORM_GUEST;
        }
        String openId = sOpenIds.get(platformId);
        if (openId == null) {
            openId = newToken();
            sOpenIds.put(platformId, openId);
        }

        UserLoginRet record = new UserLoginRet();
        record.ret = 0;
        record.flag = 0;
        record.msg = "success";
        record.platform = platformId;
        record.open_id = openId;
        record.pf = "yyb_standin-" + platformId;
        record.pf_key = newToken();
        record.setAccessToken(newToken());
        record.setPayToken(newToken());
        sLoginRecord = record;
        Log.d(TAG, "login " + platform + ": " + openId);

        if (sUserListener != null) {
            UserLoginRet notice = new UserLoginRet();
            copy(record, notice);
            sUserListener.OnLoginNotify(notice);
        }
    }

    /**
     * Copies the kept record into out (ret 0) and returns its platform; without one, out.ret is 1
     * and 0 is returned.
     */
    public static synchronized int getLoginRecord(UserLoginRet out) {
        if (sLoginRecord == null) {
            out.ret = 1;
            out.flag = 3100;
            out.msg = "not logged in";
            return 0;
        }
        copy(sLoginRecord, out);
        return sLoginRecord.platform;
    }

    public static synchronized void logout() {
        sLoginRecord = null;
    }

    /**
     * Makes recharge and buyGoods answer paid (true) or cancelled by the user (false, the start
     * value) until called again.
     */
    public static synchronized void setPayResultForTest(boolean paid) {
        sPayResultForTest = paid;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData, String ysdkExt, PayListener listener) {
        int saveNum = 0;
        try {
            saveNum = Integer.parseInt(saveValue);
        } catch (NumberFormatException e) {
            Log.e(TAG, "recharge: save value " + saveValue);
        }
        answerPay("recharge zone " + zoneId + " value " + saveValue, saveNum, ysdkExt, listener);
    }

    public static void buyGoods(String zoneId, String goodsTokenUrl, byte[] appResData, String ysdkExt, PayListener listener) {
        answerPay("buyGoods zone " + zoneId + " " + goodsTokenUrl, 0, ysdkExt, listener);
    }

    /**
     * Without a login record the answer is ret 1, flag 3100 (login expired).
     */
    private static void answerPay(String what, int saveNum, String ysdkExt, PayListener listener) {
        boolean loggedIn;
        boolean paid;
        synchronized (YSDKApi.class) {
            loggedIn = sLoginRecord != null;
            paid = sPayResultForTest;
        }
        PayRet payRet = new PayRet();
        if (!loggedIn) {
            payRet.ret = 1;
            payRet.flag = 3100;
            payRet.msg = "not logged in";
        } else {
            payRet.ret = 0;
            payRet.flag = 0;
            payRet.extendInfo = ysdkExt != null ? ysdkExt : "";
            if (paid) {
                payRet.payState = 0;
                payRet.realSaveNum = saveNum;
                payRet.provideState = 0;
                payRet.msg = "success";
            } else {
                payRet.payState = 1;
                payRet.msg = "user cancelled";
            }
        }
        Log.d(TAG, what + ": " + payRet);
        if (listener != null) {
            listener.OnPayNotify(payRet);
        }
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void copy(UserLoginRet from, UserLoginRet to) {
        to.ret = from.ret;
        to.flag = from.flag;
        to.msg = from.msg;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.setAccessToken(from.getAccessToken());
        to.setPayToken(from.getPayToken());
    }
}
