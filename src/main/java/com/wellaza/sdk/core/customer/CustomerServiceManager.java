/*
 * Wraps the Helpshift support library in a lazily created singleton. `init` reads credentials and
 * options from a JSON config into fields and calls `install` to register the library with the
 * application context. Only a full parse of the required keys sets the `initialized` flag, which
 * `showConversation`, `showFAQs` and `requestUnreadCount` check first. The two screens rebuild
 * metadata and tags from the current user info on every call, so they reflect the role at the
 * moment of opening. Unread counts come back through two static Handlers that forward to the
 * single static `Delegate` stored by `setDelegate`.
 */
package com.wellaza.sdk.core.customer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.helpshift.support.flows.ConversationFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceManager {

    private static String TAG = "ddOneSDK--" + CustomerServiceManager.class.getSimpleName();
    private static CustomerServiceManager instance = null;
    /**
     * Static, so both static Handlers can reach it; each `setDelegate` call replaces the previous
     * delegate for every caller.
     */
    private static Delegate delegate;
    private Locale savedLocale;
    private String appId;
    private String appKey;
    private String domain;
    /**
     * Stays null unless the config has `helpshift_prefix`; when it is non-empty, the ID metadata
     * values become prefixed strings instead of raw values.
     */
    private String prefix = null;
    /**
     * Taken from the config key `orientation`; true selects sensor portrait in `install`, false
     * selects sensor landscape.
     */
    private boolean portrait = false;

    /**
     * Set true only in `init`, after the required keys parse and `install` returns; every public
     * entry point except `init`, `install` and `setDelegate` returns early while it is false.
     */
    private Boolean initialized = false;
    /**
     * Defaults to true when the config has no `has_email`; it picks which `ApiConfig` branch
     * `showConversation` uses.
     */
    private Boolean hasEmail = true;

    private CustomerServiceManager() {

    }


    public static CustomerServiceManager getInstance() {
        if (instance == null) {
            synchronized (CustomerServiceManager.class) {
                if (instance == null) {
                    instance = new CustomerServiceManager();
                }
            }
        }
        return instance;
    }


    /**
     * Assembles the custom metadata sent with each conversation from app info, the user session
     * fpid and the current role. The vip tag is added only when vip is non-null, so an empty vip
     * still yields the bare tag "vip", while the level field becomes "".
     */
    private HashMap<String, Object> buildMetadataMap() {
        HashMap<String, Object> metadata = new HashMap<String, Object>();
        ArrayList<String> tagArray = new ArrayList<>();

        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();
        tagArray.add("zh_CN");

        String vipLevel = userInfo.getVip();
        if(vipLevel != null) {
            tagArray.add("vip" + vipLevel);
        }

        int appId = DDSDKCore.getInstance().getAppInfo().getAppId();
        String fpid = DDSDKCore.getInstance().getUserSession().getFpid();
        String roleId = userInfo.getRoleId();
        
        String roleName = userInfo.getRoleName();
        String role_vip_level = userInfo.getVip();
        String role_level = userInfo.getLv();

        int zoneId = userInfo.getZoneId();

        // With prefix "ab" and app id 42 the value is the string "abid42"; with no prefix it is
        // the Integer 42, so the value type depends on the prefix.
        metadata.put("Game ID", !TextUtils.isEmpty(prefix) ? prefix + "id" + appId : appId);
        metadata.put("Obterex ID", !TextUtils.isEmpty(prefix) ? prefix + fpid : fpid);
        metadata.put("Game Server ID", !TextUtils.isEmpty(prefix) ? prefix + "server" + zoneId : zoneId);
        metadata.put("Game User ID", !TextUtils.isEmpty(prefix) ? prefix + "user" + roleId : roleId);
        metadata.put("Game User Name", roleName);
        metadata.put("Game User VIP Level", TextUtils.isEmpty(role_vip_level) ? "" : role_vip_level);
        metadata.put("Game User Level", role_level);

        String[] tags = tagArray.toArray(new String[tagArray.size()]);

        // The map carries its own `hs-tags` array, starting with "zh_CN", but both screens pass
        // `buildTags()` separately as the `Metadata` tags.
        metadata.put("hs-tags", tags);

        return metadata;
    }

    /**
     * Returns "Simplified Chinese" plus "vip" and the vip level when it is non-null, for example
     * {"Simplified Chinese", "vip3"} for vip "3"; `showFAQs` appends one category tag to a copy of
     * it per flow.
     */
    private String[] buildTags() {
        ArrayList<String> tags = new ArrayList<>();

        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();

        String role_vip_level = userInfo.getVip();

        tags.add("Simplified Chinese");
        if(role_vip_level != null) {
            tags.add("vip"+role_vip_level);
        }

        return tags.toArray(new String[tags.size()]);
    }

    /**
     * `lang` must be non-null because `equals` is called on it. "zh_CN" and "zh_TW" map to the
     * library constants; any other text becomes a language-only Locale. The Configuration is
     * changed in place and the same Resources object is returned.
     */
    Resources setLocale(Resources resources, String lang) {
        //全局替换字符串。语言类型(语言_国家)（如：zh_CN）
        DisplayMetrics metrics = resources.getDisplayMetrics();
        //获取当前应用的配置信息，如：语言、时区、布局方向(横屏或竖屏)、字体缩放等。修改此对象会在调用Resources.updateConfiguration(Configuration, DisplayMetrics)方法后才能生效
        Configuration configuration = resources.getConfiguration();

        //根据传入lang获取指定语言环境
        if (lang.equals("zh_CN")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("zh_TW")) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            configuration.locale = new Locale(lang);
        }
        //刷新
        resources.updateConfiguration(configuration, metrics);
        return resources;

    }

    /**
     * `delegate` must be non-null: `getClass` on null throws a NullPointerException, which the
     * JSONException catch does not handle, so nothing is stored.
     */
    public void setDelegate(Delegate delegate) {

        try {
            JSONObject m = new JSONObject();
            m.put("delegate", delegate.getClass());
            LogUtil.LogToFile(m.toString(), "setDelegate", TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CustomerServiceManager.delegate = delegate;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    /**
     * biconfig中包含:
     * helpshift_app_id
     * helpshift_app_key
     * helpshift_domain
     * orientation: 为true时竖屏，否则横屏
     * has_email: 是否需要邮箱
     * helpshift_prefix: 元数据前缀
     */
    public void init(JSONObject biconfig) {
        Log.i(TAG, "helpshift library version = 6.4.1");

        // Every occurrence of the app key text in the config dump is replaced with "***" before
        // logging.
        String appKeyValue = biconfig.optString("helpshift_app_key");
        String loggedConfig = biconfig.toString();
        if (!TextUtils.isEmpty(appKeyValue)) {
            loggedConfig = loggedConfig.replace(appKeyValue, "***");
        }
        LogUtil.e(TAG, "biconfig:" + loggedConfig);

        try {
            // `getString` and `getBoolean` throw JSONException when a key is missing, so a config
            // without any of these four keys skips `install` and leaves `initialized` false.
            // Fields assigned before the failing key keep their new values.
            this.appId = biconfig.getString("helpshift_app_id");
            this.appKey = biconfig.getString("helpshift_app_key");
            this.domain = biconfig.getString("helpshift_domain");
            this.portrait = biconfig.getBoolean("orientation");

            if(biconfig.has("helpshift_prefix")) {
                this.prefix = biconfig.getString("helpshift_prefix");
            }

            if (biconfig.has("has_email")) {
                this.hasEmail = biconfig.getBoolean("has_email");
            }

            // An InstallException is caught inside `install`, so `initialized` still becomes true
            // even when the library install failed.
            this.install();
            this.initialized = true;
        } catch (JSONException e) {
            e.fillInStackTrace();
            this.initialized = false;
        }
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that first loads this class. It
     * expects `msg.obj` to be a Bundle holding an int "value" and a boolean "cache".
     */
    private static Handler serverCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "getNotificationCount" + msg);
            boolean cached = true;
            Bundle data = (Bundle) msg.obj;
            int count = data.getInt("value");
            // `getBoolean` returns false for a missing key, so a Bundle without "cache" counts as
            // a fresh server result.
            if (!data.getBoolean("cache")) {
                cached = false;
            }
            // Cached counts are dropped here, so only fresh server counts reach the delegate; the
            // local handler covers the cached value.
            if ((cached) || (CustomerServiceManager.delegate == null)) {
                return;
            }
            Log.d(TAG, "server" + count);
            CustomerServiceManager.delegate.unreadCount(count);

        }
    };

    /**
     * Ignores the message content and re-reads the library's locally stored count synchronously
     * before forwarding it.
     */
    private static Handler localCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("Notification Count", "error：" + msg.toString());
            if (CustomerServiceManager.delegate == null) {
                return;
            }
            Log.d(TAG, "local" + String.valueOf(Support.getNotificationCount()));
            CustomerServiceManager.delegate.unreadCount(Support.getNotificationCount());
        }
    };

    /**
     * `isAsync` is only written to the file log as "isServer"; both handlers are passed to the
     * library regardless of its value.
     */
    public void requestUnreadCount(boolean isAsync) {
        if (!this.initialized) {
            Log.e(TAG, "客服系统未初始化，无法使用");
            return;
        }

        try {
            JSONObject m = new JSONObject();
            m.put("isServer", isAsync);
            LogUtil.LogToFile(m.toString(), "RequestUnreadMessageCount", TAG);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "RequestUnreadMessageCount getNotificationCount START");
        Support.getNotificationCount(serverCountHandler, localCountHandler);
        Log.e(TAG, "RequestUnreadMessageCount getNotificationCount END");
    }

    /**
     * Builds the install config from `portrait`, initialises the library core and installs it.
     * When the SDK context is not an Application, `install` skips `Core.install` without logging
     * anything.
     */
    public void install() {
        // Config "orientation" true requests portrait.
        InstallConfig installConfig = new InstallConfig.Builder().setEnableInAppNotification(true).setScreenOrientation(this.portrait ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE).build();
        Core.init(All.getInstance());

        try {
            Context appContext = DDSDKCore.getInstance().getContext();
            if (appContext instanceof Application) {
                Core.install((Application) appContext, this.appKey, this.domain, this.appId, installConfig);
            }
        } catch (InstallException e) {
            Log.e(TAG, "InstallException:" + e.getMessage());
            e.printStackTrace();
        }

        // Sets Simplified Chinese as the default language; both screens later replace it with the
        // SDK's current language right before showing.
        Support.setSDKLanguage("zh_CN");

        UserInfo userInfo = DDSDKCore.getInstance().getUserInfo();
        // The user identifier is set only when user info exists, using the role id as the
        // Helpshift identity.
        if (userInfo != null) {
            Support.setUserIdentifier(userInfo.getRoleId());
        }
    }

    public void showConversation() {
        if (!this.initialized) {
            Log.e(TAG, "客服系统未初始化，无法使用");
            return;
        }

        LogUtil.LogToFile("", "showConversation", TAG);

        HashMap<String, Object> metadata = buildMetadataMap();

        ApiConfig.Builder builder = new ApiConfig.Builder();
        ApiConfig apiConfig;

        // With email required the form asks for it; otherwise name and email fields are hidden.
        // Both branches disable the resolution question and attach the same metadata and tags.
        if (this.hasEmail) {
            apiConfig = builder
                    .setRequireEmail(this.hasEmail)
                    .setShowSearchOnNewConversation(true)
                    .setShowConversationResolutionQuestion(false)
                    .setCustomMetadata(new Metadata(metadata, buildTags()))
                    .build();

        } else {
                apiConfig = builder
                        .setHideNameAndEmail(true)
                        .setShowSearchOnNewConversation(true)
                        .setShowConversationResolutionQuestion(false)
                        .setCustomMetadata(new Metadata(metadata, buildTags()))
                        .build();
        }

        // Set on every call, so a language change in the SDK after `install` takes effect the next
        // time a screen opens.
        String language = DDSDKCore.getInstance().getCurrentLanguage();
        Support.setSDKLanguage(language);
        Support.showConversation(DDSDKCore.getInstance().getActivity(), apiConfig);
    }

    /**
     * Builds the base config, then derives one contact-us flow per category, each copying the base
     * config with its own category tag. The flows and the base map as extras go into the same
     * builder, which is built a second time for the FAQ screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void showFAQs() {
        if (!this.initialized) {
            Log.e(TAG, "客服系统未初始化，无法使用");
            return;
        }

        LogUtil.LogToFile("", "showFAQs", TAG);

        Activity activity = DDSDKCore.getInstance().getActivity();

        HashMap<String, Object> metadata = buildMetadataMap();
        ApiConfig.Builder builder = new ApiConfig.Builder();
        ApiConfig apiConfig = builder
                .setRequireEmail(this.hasEmail)
                .setShowSearchOnNewConversation(true)
                .setEnableContactUs(Support.EnableContactUs.AFTER_VIEWING_FAQS)
                .setCustomMetadata(new Metadata(metadata, buildTags()))
                .build();

        // Snapshot of the base config as a map; it serves as the template for every flow and as
        // the extras of the final config.
        Map<String, Object> otherConfig = apiConfig.toMap();

        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        // This changes the activity's shared resources to Simplified Chinese while the category
        // arrays are chosen; the saved locale is put back after.
        savedLocale = configuration.locale;
        configuration.locale = Locale.SIMPLIFIED_CHINESE;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // Default category names and tags, paired by index; every channel except 24 uses these.
        String[] categoryNames = {"支付", "账号", "异常","不满","意见","问题","其他"};
        String[] categoryTags = {"payments", "accounts", "bugs", "complaints", "suggestions", "queries", "other"};

        // For channel 24 the resources are switched to the SDK's current language so both arrays
        // are read localized from the app's `helpshift_categories` and `helpshift_tags` resources.
        if(DDSdk.getInstance().getChannelId() == 24){
            resources = setLocale(resources, DDSDKCore.getInstance().getCurrentLanguage());
            categoryNames = resources.getStringArray(ResourceLoader.getArrayId(activity, "helpshift_categories"));
            categoryTags = resources.getStringArray(ResourceLoader.getArrayId(activity, "helpshift_tags"));
        }
        // Restores the locale saved before the switch, so the activity's resources return to their
        // earlier language whichever branch ran.
        configuration = resources.getConfiguration();
        configuration.locale = savedLocale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        List CUSTOM_CONTACT_US_FLOWS = new ArrayList();

        // Pairs names and tags up to the shorter array: 7 names and 5 tags give 5 flows, and the
        // extra names are ignored.
        for (int i = 0, n = Math.min(categoryTags.length, categoryNames.length); i < n; i++) {
            // Each flow gets its own copy of the metadata and tag array, for example {"Simplified
            // Chinese", "vip3", "payments"}, so flows don't share a mutable `hs-tags` entry.
            Map<String, Object> customMetadata = new HashMap<>(metadata);
            String[] hsTags = buildTags();
            hsTags = Arrays.copyOf(hsTags, hsTags.length + 1);
            hsTags[hsTags.length - 1] = categoryTags[i];
            customMetadata.put("hs-tags", hsTags);
            Map<String, Object> flowConfig = new HashMap<>(otherConfig);
            flowConfig.put("hs-custom-metadata", customMetadata);
            CUSTOM_CONTACT_US_FLOWS.add(new ConversationFlow(categoryNames[i], flowConfig));
        }

        // `builder` still holds the settings applied before the first `build`, so the final config
        // keeps them and adds the extras and flows.
        builder.setExtras(otherConfig);
        builder.setCustomContactUsFlows(CUSTOM_CONTACT_US_FLOWS);

        String language = DDSDKCore.getInstance().getCurrentLanguage();
        Support.setSDKLanguage(language);

        Support.showFAQs(activity, builder.build());
    }
}
