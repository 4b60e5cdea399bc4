package com.wellaza.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's shared state: activity and context, config, current order, role and user session. */
public class DDSDKCore {

    private static String TAG = "ddOneSDK--" + DDSDKCore.class.getSimpleName();
    private static String USER_SESSION_KEY = "dd_user_session";
    private static DDSDKCore instance = null;

    public ConfigReader mConfigReader = null;
    public OrderParams mDDSdkOrderParams = null;
    public HashMap<String, String> mPayExtra = null;

    private Activity mActivity = null;
    private Context mContext = null;
    private UserInfo mUserInfo = new UserInfo();

    private DDSDKCore() {
    }

    public static synchronized DDSDKCore getInstance() {
        if (instance == null) {
            instance = new DDSDKCore();
        }
        return instance;
    }

    /**
     * Keeps the activity and its application context. A new application drops the state kept
     * for the previous one (config, order, role); the user session lives in that application's
     * storage.
     */
    public void init(Activity activity) {
        Context appContext = activity.getApplicationContext();
        if (appContext == null) {
            appContext = activity;
        }
        if (mContext != appContext) {
            mConfigReader = null;
            mDDSdkOrderParams = null;
            mPayExtra = null;
            mUserInfo = new UserInfo();
        }
        mActivity = activity;
        mContext = appContext;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * From the cached config reader, or else from the channel's; app id 0 and no key when the
     * config cannot be read.
     */
    public AppInfo getAppInfo() {
        ConfigReader reader = mConfigReader;
        if (reader == null) {
            try {
                reader = DDSdk.getInstance().getConfigReader();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "getAppInfo: " + e);
            }
        }
        if (reader == null) {
            return new AppInfo(0, null);
        }
        return new AppInfo(reader.getAppId(), reader.getAppKey());
    }

    /**
     * language_COUNTRY of the default locale, e.g. "zh_CN"; only the language when there is no
     * country.
     */
    public String getCurrentLanguage() {
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Stores fpid and session_key from the login answer's data with the channel's uid and token.
     */
    public void persistUserSession(JSONObject data, String channelUid, String channelToken) {
        JSONObject session = new JSONObject();
        try {
            session.put("fpid", data.optString("fpid"));
            session.put("session_key", data.optString("session_key"));
            session.put("channel_uid", channelUid);
            session.put("channel_token", channelToken);
        } catch (JSONException e) {
            LogUtil.e(TAG, "persistUserSession: " + e.getMessage());
            return;
        }
        LocalStorageUtils.save(USER_SESSION_KEY, session.toString());
    }

    /**
     * Read back from storage on every call; null when logged out.
     */
    public UserSession getUserSession() {
        String stored = LocalStorageUtils.retrieve(USER_SESSION_KEY, null);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            JSONObject session = new JSONObject(stored);
            String fpid = session.optString("fpid");
            if (TextUtils.isEmpty(fpid)) {
                return null;
            }
            return new UserSession(fpid, session.optString("session_key"),
                    session.optString("channel_uid", null), session.optString("channel_token", null));
        } catch (JSONException e) {
            LogUtil.e(TAG, "getUserSession: " + e.getMessage());
            return null;
        }
    }

    /**
     * Drops the stored session and the role of the user who logged out.
     */
    public void clearUserSession() {
        LocalStorageUtils.wipe(USER_SESSION_KEY);
        mUserInfo = new UserInfo();
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }
}
