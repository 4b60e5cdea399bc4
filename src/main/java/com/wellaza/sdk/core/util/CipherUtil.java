/*
 * Computes a signature string for a map of request parameters, using the app key held by
 * DDSDKCore. makeSignature first builds a canonical text from the parameters and then computes a
 * MAC over it. No state is kept between calls, so the same map and key always give the same
 * result.
 */
package com.wellaza.sdk.core.util;

import com.wellaza.sdk.core.DDSDKCore;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Request signatures keyed with the app key. */
public class CipherUtil {

    private static String TAG = "ddOneSDK--" + CipherUtil.class.getSimpleName();

    /**
     * HMAC-SHA256, keyed with the app key, over the params sorted by name and joined as
     * "k=v&k2=v2" (null values skipped, values as String.valueOf), in lowercase hex. Gives "" when
     * there is no key.
     */
    public static String makeSignature(HashMap<String, Object> params) {
        StringBuilder text = new StringBuilder();
        if (params != null) {
            // TreeMap sorts the keys in String natural order, which is case-sensitive, so
            // uppercase sorts before lowercase. Example: {b=2, A=1, a=null} gives "A=1&b=2".
            TreeMap<String, Object> sorted = new TreeMap<String, Object>();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    sorted.put(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, Object> entry : sorted.entrySet()) {
                if (text.length() > 0) {
                    text.append('&');
                }
                // Keys and values are joined raw, without URL encoding, so a value that contains
                // "&" or "=" is signed exactly as given.
                text.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
            }
        }

        // The key is read on every call, so a changed app key applies to the next signature.
        String key = DDSDKCore.getInstance().getAppInfo().getAppKey();
        if (key == null || key.length() == 0) {
            LogUtil.e(TAG, "no app key, request left unsigned");
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x prints two digits; the
                // 32-byte digest gives 64 hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e(TAG, "makeSignature: " + e);
            return "";
        }
    }
}
