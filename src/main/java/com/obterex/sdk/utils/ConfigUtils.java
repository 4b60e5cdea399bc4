/*
 * Fetches the game's config JSON over HTTP. loadConfig reads the server, game id, game key and
 * environment from the static settings, builds a signed GET URL and runs the request on a new
 * thread. The parsed object, or ConfigLoadFailed, is posted to the listener on the main looper.
 * RuntimeConstantsUtils.update and ContextUtils.initialize must have run before the call, or it
 * fails at once (no server) or when signing (no game key).
 */
package com.obterex.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obterex.sdk.ObterexError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads the game's config from the config server:
 * GET <server>/obterex/config?game_id=..&environment=..&sign=<HMAC-SHA256(game key, game id) hex>.
 * The request runs on a thread of its own; the result is handed to the listener on the main
 * thread.
 */
public class ConfigUtils {

    private static final String LOG_TAG = ConfigUtils.class.getSimpleName();
    private static final String CONFIG_PATH = "/obterex/config";
    /**
     * Used for both connecting and reading, so a stalled server yields an error after at most
     * about 15 seconds per phase.
     */
    private static final int TIMEOUT_MS = 15000;

    public static void loadConfig(final OnLoadConfigListener listener) {
        // Everything the request needs is read here, on the calling thread.
        final String server = RuntimeConstantsUtils.getConfigServer();
        final String gameId = ContextUtils.getGameId();
        final String gameKey = ContextUtils.getGameKey();
        final String environment = RuntimeConstantsUtils.getEnvironment();

        // Even this early error is posted to the main thread instead of being called directly, so
        // the listener is called back the same way on every path.
        if (server == null) {
            Log.e(LOG_TAG, "No config server is set.");
            deliverError(listener);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Each value is URL-encoded; a null game key makes sign throw a
                    // NullPointerException, which the catch below reports as an error.
                    String url = server + CONFIG_PATH
                            + "?game_id=" + encode(gameId)
                            + "&environment=" + encode(environment)
                            + "&sign=" + encode(sign(gameKey, gameId));
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setUseCaches(false);

                    int responseCode = connection.getResponseCode();
                    // Any status other than 200, including other 2xx codes, counts as a failure;
                    // the finally block still disconnects.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        Log.e(LOG_TAG, "Config server answered " + responseCode);
                        deliverError(listener);
                        return;
                    }
                    // A body that is not a JSON object throws and is reported as an error.
                    final JSONObject config = new JSONObject(readAll(connection.getInputStream()));
                    // The parsed object is handed to the main thread, so onSuccess never runs on
                    // the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(config);
                        }
                    });
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Failed to load the configuration: " + e);
                    deliverError(listener);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static void deliverError(final OnLoadConfigListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ObterexError.ConfigLoadFailed);
            }
        });
    }

    private static String encode(String value) throws Exception {
        // A missing value is sent empty.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    // HMAC-SHA256 keyed with the game key over the game id, as lowercase hex.
    private static String sign(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] digest = mac.doFinal((data == null ? "" : data).getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255 so negative bytes still format as two
            // digits; for example, byte -1 becomes "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole body is buffered and decoded as UTF-8 only at the end, so multi-byte
            // characters split across reads stay intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public interface OnLoadConfigListener {
        void onSuccess(JSONObject config);
        void onError(ObterexError error);
    }
}
