/*
 * Appends one string per lifecycle or user callback to a public static list, in the order the
 * calls arrive, and keeps one shared instance; echo returns its argument unchanged.
 */
package com.obterex.sdk.recorder;

import com.obterex.sdk.BaseModule;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Test-only Obterex module, named "recorder" in a config: keeps each call it gets, in order. */
public class ObterexRecorder extends BaseModule {
    /**
     * Static and public, so entries accumulate here across calls until a caller clears the list;
     * onUserLogin("42") adds "onUserLogin 42".
     */
    public static final List<String> calls = new ArrayList<String>();
    private static final ObterexRecorder instance = new ObterexRecorder();

    public static ObterexRecorder getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) {
        // Concatenation puts in the config's JSON text, or "null" for a null config.
        calls.add("initialize " + config);
    }

    @Override
    public void onStart() {
        calls.add("onStart");
    }

    @Override
    public void onResume() {
        calls.add("onResume");
    }

    @Override
    public void onPause() {
        calls.add("onPause");
    }

    @Override
    public void onNewUser(String uid) {
        calls.add("onNewUser " + uid);
    }

    @Override
    public void onUserLogin(String uid) {
        calls.add("onUserLogin " + uid);
    }

    @Override
    public void onUserLogout() {
        calls.add("onUserLogout");
    }

    public String echo(String text) {
        return text;
    }
}
