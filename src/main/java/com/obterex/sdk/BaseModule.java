package com.obterex.sdk;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of every Obterex module. A module is found by name (com.obterex.sdk.<name>.Obterex<Name>)
 * and created through its static getInstance(). Every event is an empty default, so a module
 * overrides only the ones it needs.
 */
public abstract class BaseModule {

    /**
     * A module that answers true is held back until logNewUser or logUserLogin.
     */
    public boolean isUserLoginRequired() {
        return false;
    }

    /**
     * Called once the module's own object from the config is known.
     */
    public abstract void initialize(JSONObject config);

    public boolean isHelperEnabled(String helperName) {
        return false;
    }

    public void onNewUser(String uid) {
    }

    public void onUserLogin(String uid) {
    }

    public void onUserLogout() {
    }

    public void onUserInfoUpdate(Map<String, String> properties) {
    }

    public void onPayment(String transactionId, String orderId,
                          String currencyCode, JSONObject info) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }
}
