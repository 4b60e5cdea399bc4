package com.obterex.sdk.held;

import com.obterex.sdk.BaseModule;

import org.json.JSONObject;

/** Test-only Obterex module, named "held" in a config: waits for a user, then fails to initialize. */
public class ObterexHeld extends BaseModule {
    private static final ObterexHeld instance = new ObterexHeld();

    public static ObterexHeld getInstance() {
        return instance;
    }

    @Override
    public boolean isUserLoginRequired() {
        return true;
    }

    @Override
    public void initialize(JSONObject config) {
        throw new IllegalStateException("no account for " + config);
    }
}
