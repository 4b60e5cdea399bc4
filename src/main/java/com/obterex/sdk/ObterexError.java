/*
 * Fixed SDK error codes, each with a message; toJsonString renders an error as a JSON object with
 * code and msg fields.
 */
package com.obterex.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Errors handed to install listeners and callbacks. toJsonString() gives {"code":..,"msg":..},
 * which is what native code receives from onInstallError.
 */
public enum ObterexError {
    SdkNotInstall(1, "Obterex SDK is not installed."),
    ReflectionError(2, "Failed to call the module api."),
    ConfigLoadFailed(3, "Failed to load the configuration.");

    private final int errorCode;
    private final String errorMsg;

    ObterexError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        // put can throw JSONException; the trace is printed and the partly filled object is still
        // serialised, so the result is never null.
        try {
            json.put("code", errorCode);
            json.put("msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
