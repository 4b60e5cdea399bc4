/*
 * Map of running modules keyed by their config name, with one method per BaseModule event that
 * loops over the values and calls the same event on each module. Because it is a HashMap, the
 * order in which modules are called is not defined, and a module that throws stops the loop for
 * the modules after it. Modules are added and removed with the ordinary map methods.
 */
package com.obterex.sdk.internal;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules that are running, by the name the config gave them. Each event is forwarded to
 * every module.
 */
public class EnabledModules extends HashMap<String, BaseModule> {

    public void onNewUser(String uid) {
        // Adding or removing entries while this loop runs, for example from inside a module's
        // event, is likely to throw ConcurrentModificationException.
        for (BaseModule module : values()) {
            module.onNewUser(uid);
        }
    }

    public void onUserLogin(String uid) {
        for (BaseModule module : values()) {
            module.onUserLogin(uid);
        }
    }

    public void onUserLogout() {
        for (BaseModule module : values()) {
            module.onUserLogout();
        }
    }

    public void onUserInfoUpdate(Map<String, String> properties) {
        for (BaseModule module : values()) {
            module.onUserInfoUpdate(properties);
        }
    }

    public void onPayment(String transactionId, String orderId,
                          String currencyCode, JSONObject info) {
        for (BaseModule module : values()) {
            module.onPayment(transactionId, orderId, currencyCode, info);
        }
    }

    public void onStart() {
        for (BaseModule module : values()) {
            module.onStart();
        }
    }

    public void onResume() {
        for (BaseModule module : values()) {
            module.onResume();
        }
    }

    public void onPause() {
        for (BaseModule module : values()) {
            module.onPause();
        }
    }

    public void onStop() {
        for (BaseModule module : values()) {
            module.onStop();
        }
    }

    public void onDestroy() {
        for (BaseModule module : values()) {
            module.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseModule module : values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike the lifecycle events, this one passes the receiver's context and intent on to each
     * module unchanged.
     */
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (BaseModule module : values()) {
            module.onInstallReferrerReceiver(context, intent);
        }
    }
}
