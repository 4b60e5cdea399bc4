/*
 * Starts feature modules listed in a remote configuration and fans app lifecycle, user and payment
 * events out to them through one static facade. install records context and settings, then the
 * config callback creates each module named in the config's "modules" array. Modules that need a
 * user wait in pendingModules until a login call creates them. Login and lifecycle calls pass
 * through runOrDelay and wait in jobQueue until sdkInstalled turns true, after which
 * runJobsInQueue drains them before the caller's listener hears of success. callApi reaches a
 * module method by reflection from a "module.method" name, and all state is static and shared by
 * every caller.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.internal.EnabledModules;
import com.obterex.sdk.internal.JobQueue;
import com.obterex.sdk.utils.ConfigUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.RuntimeConstantsUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry point. install() loads the remote config and creates each listed module by
 * reflection. Lifecycle and user calls made before install succeeds are queued and replayed in
 * call order.
 */
public class ObterexSdk {

    private static final String LOG_TAG = ObterexSdk.class.getSimpleName();
    private static final String SDK_NAME = "Obterex SDK for Android";
    private static final String SDK_VERSION = "3.0.46";
    /**
     * Filled by runOrDelay while sdkInstalled is false and emptied by runJobsInQueue right after a
     * successful install.
     */
    private static final JobQueue jobQueue = new JobQueue();
    /**
     * Set true only on the config success path and never reset, so install can run again after a
     * failed attempt but not after a successful one.
     */
    private static boolean sdkInstalled = false;
    /**
     * Keyed by lowercased module name; written both during install and by the login paths when
     * held-back modules start.
     */
    private static final EnabledModules enabledModules = new EnabledModules();
    /**
     * Maps a lowercased module name to its own config object from the loaded document.
     */
    private static final Map<String, JSONObject> pendingModules = new HashMap<String, JSONObject>();

    /**
     * Public and static, so code anywhere can read or replace these listeners directly as well as
     * through the register methods.
     */
    public static OnReceivePushNotificationListener notificationListener = null;
    public static OnReceiveMarketingMessageListener marketingListener = null;

    public static void install(Activity activity, String gameId,
                               String gameKey, OnInstallSdkListener listener) {
        // Delegates with null custom settings, which is then passed to
        // RuntimeConstantsUtils.update.
        install(activity, gameId, gameKey, null, listener);
    }

    public static void install(Activity activity, String gameId,
                               String gameKey,
                               Map<String, String> customSettings,
                               final OnInstallSdkListener listener) {
        // The flag is only true after a successful config load, so a failed install leaves this
        // check open for a retry.
        if (ObterexSdk.isSdkInstalled()) {
            Log.w(LOG_TAG, "ObterexSdk.install() is called more than once, please check your codes.");
            return;
        }

        //update context information
        ContextUtils.initialize(activity, gameId, gameKey);
        RuntimeConstantsUtils.update(customSettings);

        // Runs before the config request, so the first-launch record does not depend on the
        // network result.
        LocalStorageUtils.saveFirstLaunchIfNeed();


        // request configurations
        ConfigUtils.loadConfig(new ConfigUtils.OnLoadConfigListener() {
            @Override
            public void onSuccess(JSONObject config) {
                try {
                    // getJSONArray and getJSONObject throw if a key is missing, and
                    // getModuleByName throws if no class matches; any of these jumps to the catch,
                    // and modules started in earlier iterations stay in enabledModules.
                    JSONArray loadedModules = config.getJSONArray("modules");
                    for (int i = 0; i < loadedModules.length(); ++i) {
                        String moduleName = loadedModules.getString(i);
                        JSONObject moduleConfig = config.getJSONObject(moduleName);
                        BaseModule module = getModuleByName(moduleName);
                        // Modules that need a logged-in user are held back until logNewUser or
                        // logUserLogin. Both are kept under the lowercased name that callApi uses.
                        if (module.isUserLoginRequired()) {
                            pendingModules.put(moduleName.toLowerCase(), moduleConfig);
                        } else {
                            module.initialize(moduleConfig);
                            enabledModules.put(moduleName.toLowerCase(), module);
                        }
                    }

                    Log.i(LOG_TAG, "Obterex SDK version: " + SDK_VERSION);
                    Log.i(LOG_TAG, "Enabled modules: " + String.valueOf(enabledModules.keySet()));
                    Log.i(LOG_TAG, "Pending modules: " + String.valueOf(pendingModules.keySet()));
                    // The flag is set before draining so that runJobsInQueue passes its guard, and
                    // queued jobs run before listener.onSuccess is called.
                    sdkInstalled = true;
                    runJobsInQueue();
                    listener.onSuccess();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "The configuration document is not in a well format.");
                    e.printStackTrace();
                    // The try also covers runJobsInQueue and listener.onSuccess, so an exception
                    // from a queued job or from the listener also ends here, after sdkInstalled is
                    // already true.
                    listener.onError(ObterexError.SdkNotInstall);
                }
            }

            @Override
            public void onError(ObterexError error) {
                Log.e(LOG_TAG, "Failed to install Obterex SDK, error: " + error.getErrorMsg());
                listener.onError(error);
            }
        });

    }

    public static void registerPushNotificationListener(OnReceivePushNotificationListener listener) {
        notificationListener = listener;
    }

    public static void registerMarketingListener(OnReceiveMarketingMessageListener listener) {
        marketingListener = listener;
    }

    public static boolean isSdkInstalled() {
        return sdkInstalled;
    }

    public static boolean isFirstLaunch() {
        return LocalStorageUtils.isFirstLaunch();
    }

    private static BaseModule getModuleByName(String moduleName)
            throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // For example, "Push" or "push" becomes com.obterex.sdk.push.ObterexPush, created through
        // its static no-arg getInstance. An empty name throws at charAt(0).
        moduleName = moduleName.toLowerCase();
        String className = String.format("com.obterex.sdk.%s.Obterex%c%s",
                moduleName,
                Character.toUpperCase(moduleName.charAt(0)),
                moduleName.substring(1));
        return (BaseModule)ReflectionUtils.invokeStaticMethod(className,
                "getInstance", null);
    }

    /**
     * The name is matched exactly against the config's names, stored lowercased. The callApi
     * overloads lowercase the name before checking.
     */
    public static boolean isModuleEnabled(String moduleName) {
        return isSdkInstalled() && enabledModules.containsKey(moduleName);
    }

    /**
     * The module is checked first so get never returns null here; helperName is passed to the
     * module unchanged.
     */
    public static boolean isModuleHelperEnabled(String moduleName, String helperName) {
        return isSdkInstalled() && enabledModules.containsKey(moduleName)
                && enabledModules.get(moduleName).isHelperEnabled(helperName);
    }

    public static Object callApi(String apiName, Class[] paramTypes, Object... args) {
        // For example "Push.show" gives module "push" and method "show"; "a.b.c", "push" or
        // "push." give a length other than 2 and are rejected, since split drops trailing empty
        // parts.
        String[] apiNameParts = apiName.split("\\.");
        if (apiNameParts == null || apiNameParts.length != 2) {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + apiName);
            return null;
        }
        String moduleName = apiNameParts[0].toLowerCase();
        String api = apiNameParts[1];
        if (!isModuleEnabled(moduleName)) {
            Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            return null;
        } else {
            try {
                // paramTypes pick the overload on the module object; any failure, including an
                // exception thrown inside the target method, is printed and turned into null.
                Object result = ReflectionUtils.invokeInstanceMethod(
                        enabledModules.get(moduleName), api, paramTypes, args);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * The target method must take (Bundle, ObterexCallback). Every failure here is reported
     * through the callback, so callback must not be null.
     */
    public static void callApi(String apiName, Bundle payload, ObterexCallback callback) {
        // Splits and validates the name by the same rule as the other overload.
        String[] apiNameParts = apiName.split("\\.");
        if (apiNameParts == null || apiNameParts.length != 2) {
            Log.e(LOG_TAG, "Error in callApi(), invalid api name: " + apiName);
            callback.onError(ObterexError.ReflectionError);
            return;
        }
        String moduleName = apiNameParts[0].toLowerCase();
        String api = apiNameParts[1];
        if (!isModuleEnabled(moduleName)) {
            Log.e(LOG_TAG, "Error in callApi(), module not enabled: " + moduleName);
            callback.onError(ObterexError.ReflectionError);
        } else {
            try {
                // Nothing is reported on success here; the module method itself receives callback
                // and decides when to call it.
                ReflectionUtils.invokeInstanceMethod(
                        enabledModules.get(moduleName), api,
                        new Class[]{Bundle.class, ObterexCallback.class},
                        payload, callback);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(ObterexError.ReflectionError);
            }
        }
    }

    public static void logNewUser(final String uid) {
        // Queued before install like the lifecycle calls, so it is replayed in order with them.
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                onNewUser(uid);
            }
        });
    }

    public static void logUserLogin(final String uid) {
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                onUserLogin(uid);
            }
        });
    }

    public static void logUserLogout() {
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                onUserLogout();
            }
        });
    }

    public static void logUserInfoUpdate(Map<String, String> properties) {
        // Runs at once instead of through runOrDelay, so before install it reaches only modules
        // already enabled, and nothing replays it later.
        onUserInfoUpdate(properties);
    }

    public static void logPayment(String transactionId, String orderId,
                                  String currencyCode, JSONObject info) {
        // Also not queued, so a payment logged before install reaches only modules already
        // enabled.
        onPayment(transactionId, orderId, currencyCode, info);
    }

    private static void onNewUser(final String uid) {
        // The session starts before held-back modules are created and before any module is told
        // about the user.
        ContextUtils.startSession(uid);

        try {
            // pendingModules is never cleared, so every call initializes each held-back module
            // again. If one fails, the rest are skipped.
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }

            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // As in onUserLogin, modules always get onNewUser.
            enabledModules.onNewUser(uid);
        }
    }

    /**
     * Follows the same steps as onNewUser; only the event sent to modules differs.
     */
    private static void onUserLogin(final String uid) {
        ContextUtils.startSession(uid);

        try {
            for (String moduleName : pendingModules.keySet()) {
                BaseModule module = getModuleByName(moduleName);
                module.initialize(pendingModules.get(moduleName));
                enabledModules.put(moduleName, module);
            }

            Log.i(LOG_TAG, "Enabled modules: " + enabledModules.keySet());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Modules always get onUserLogin, even when initializing a held-back module failed.
            enabledModules.onUserLogin(uid);
        }
    }

    private static void onUserLogout() {
        // Modules are told before the session ends, the reverse of login, where the session starts
        // first.
        enabledModules.onUserLogout();
        ContextUtils.endSession();
    }

    private static void onUserInfoUpdate(Map<String, String> customProperties) {
        // Context is updated before the modules are notified, so they see the new properties
        // through ContextUtils.
        ContextUtils.onUserInfoUpdate(customProperties);
        enabledModules.onUserInfoUpdate(customProperties);
    }

    private static void onPayment(String transactionId, String orderId, String currencyCode, JSONObject info) {
        enabledModules.onPayment(transactionId, orderId, currencyCode, info);
    }

    public static void onStart(Activity activity) {
        Log.i(LOG_TAG, "onStart()");
        // Activity and session id are set at once even before install; only the module dispatch is
        // deferred.
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.createSessionId();
        // getAction() may return null, which the concatenation prints as "null".
        Log.i(LOG_TAG,"ObterexSdk onStart intent action =  " + ContextUtils.getCurrentActivity().getIntent().getAction() );
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStart();
            }
        });
    }

    public static void onResume(Activity activity) {
        Log.i(LOG_TAG, "onResume()");
        ContextUtils.setCurrentActivity(activity);
        // The foreground flag changes at once, while the module onResume may run later from the
        // queue.
        ContextUtils.setIsAppInForeground(true);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onResume();
            }
        });
    }

    public static void onPause(Activity activity) {
        Log.i(LOG_TAG, "onPause()");
        ContextUtils.setCurrentActivity(activity);
        ContextUtils.setIsAppInForeground(false);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onPause();
            }
        });
    }

    public static void onStop(Activity activity) {
        Log.i(LOG_TAG, "onStop()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onStop();
                // Runs inside the job after the modules' onStop, so modules still see the session
                // id; before install the clearing is deferred with the job, while onStart creates
                // its id at once.
                ContextUtils.clearSessionId();
            }
        });
    }

    public static void onDestroy(Activity activity) {
        Log.i(LOG_TAG, "onDestroy()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onDestroy();
            }
        });
    }

    public static void onActivityResult(Activity activity, final int requestCode,
                                        final int resultCode, final Intent data) {
        Log.i(LOG_TAG, "onActivityResult()");
        // Updated at once so the current activity is already set when a queued job runs later.
        ContextUtils.setCurrentActivity(activity);
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                enabledModules.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public static void onInstallReferrerReceiver(final Context context, final Intent intent) {
        Log.i(LOG_TAG, "onInstallReferrerReceiver()");
        runOrDelay(new JobQueue.Job() {
            @Override
            public void run() {
                // context and intent are captured in the job and used whenever it runs, possibly
                // after install completes.
                enabledModules.onInstallReferrerReceiver(context, intent);
            }
        });
    }

    // Runs the job right away once the SDK is installed, otherwise queues it until install completes.
    private static void runOrDelay(JobQueue.Job job) {
        // A null job is ignored rather than queued.
        if (job != null) {
            if (isSdkInstalled()) {
                job.run();
            } else {
                jobQueue.add(job);
            }
        }
    }

    private static void runJobsInQueue() {
        // Guard so the queue is drained only after sdkInstalled is true; install's success path
        // sets the flag first.
        if (!isSdkInstalled()) {
            return;
        }

        JobQueue.Job job;
        // Each job runs on the thread that delivers the config success callback, until poll
        // returns null.
        while ((job = jobQueue.poll()) != null) {
            job.run();
        }
    }

    public interface OnInstallSdkListener {
        void onSuccess();
        void onError(ObterexError error);
    }

    public interface OnReceivePushNotificationListener {
        void onReceivePushNotification(String title, String content);
    }

    public interface OnReceiveMarketingMessageListener {
        void onReceiveMarketingMessage(String messageId, String title, String content);
    }

    public static String getSdkName() {
        return SDK_NAME;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
