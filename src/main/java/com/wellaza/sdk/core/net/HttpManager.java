/*
 * Sends form-encoded POST requests over HttpURLConnection and reports the parsed JSON reply
 * through a JsonResponseCallback. post does the whole exchange: it encodes the params with
 * encodeForm, sets timeouts and headers, writes the body, picks the normal or error stream by
 * status and reads it with readAll. request only forwards to post, and postInBackground runs post
 * on a new daemon thread. No per-request state is kept in fields, so the one shared instance from
 * getInstance can serve every caller.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Synchronous form POSTs to the SDK server; the caller picks the thread. */
public class HttpManager {

    private static String TAG = "ddOneSDK--" + HttpManager.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout, so each phase waits up to 10 seconds before
     * an IOException.
     */
    private static int TIMEOUT_MS = 10000;
    private static HttpManager instance = null;

    private HttpManager() {
    }

    /**
     * synchronized so two threads calling at once still end up sharing one instance.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void request(String url, HashMap<String, Object> params, HashMap<String, String> headers, JsonResponseCallback callback) {
        post(url, params, headers, callback);
    }

    /**
     * Posts params form-encoded (null values skipped) and hands the answer's JSON object, or null
     * on any network or parse error, to callback before returning. An error status's body is
     * parsed too.
     */
    public void post(String url, HashMap<String, Object> params, HashMap<String, String> headers, JsonResponseCallback callback) {
        JSONObject result = null;
        HttpURLConnection connection = null;
        try {
            // The body is built as bytes up front because setFixedLengthStreamingMode needs its
            // exact byte length, which differs from the string length once a value holds non-ASCII
            // characters.
            byte[] body = encodeForm(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Set before the caller's headers, so a caller header named Content-Type replaces this
            // one.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // Must come before getOutputStream; it fixes Content-Length and streams the body
            // without buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            int code = connection.getResponseCode();
            // Status 400 and above is read from getErrorStream, which can be null when the server
            // sent no body. For example, a 500 with body {"code":1} still reaches the callback as
            // that object.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                // A JSON array or plain-text answer throws JSONException here, which leaves result
                // null.
                result = new JSONObject(readAll(in));
            } else {
                LogUtil.e(TAG, "post " + url + ": status " + code + " without body");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "post " + url + ": " + e);
        } catch (JSONException e) {
            LogUtil.e(TAG, "post " + url + ": answer is not a JSON object: " + e.getMessage());
        } finally {
            // Runs on success and on every caught failure, so the connection is released before
            // the callback runs.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // The callback runs on the thread that called post, after the connection is closed, and
        // receives null for any caught failure.
        if (callback != null) {
            callback.onResponse(result);
        }
    }

    /** Posts on a background thread of its own; the answer is only logged. */
    public void postInBackground(final String url, final HashMap<String, Object> params) {
        // params is read only when the thread runs, so changes the caller makes to the map after
        // this call may be sent.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                post(url, params, null, new JsonResponseCallback() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.d(TAG, "post " + url + ": " + response);
                    }
                });
            }
        });
        // A daemon thread does not keep the VM alive, so a pending request can be dropped when the
        // process ends.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Entries are joined in HashMap iteration order, which is unspecified. Keys and values go
     * through URLEncoder, so a space becomes "+" and "&" becomes "%26". Example: {a=1, b=null,
     * c="x y"} gives "a=1&c=x+y", with the two pairs in either order.
     */
    private static String encodeForm(HashMap<String, Object> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return form.toString();
    }

    /**
     * Closes the stream it is given, even when a read fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
