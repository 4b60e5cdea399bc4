package com.wellaza.sdk.core.net;

import org.json.JSONObject;

/** Receives a server answer as a JSON object, or null when there was none. */
public interface JsonResponseCallback {

    void onResponse(JSONObject response);
}
