/*
 * Logs a user in with channel credentials as an asynchronous task. `doInBackground` records the
 * start time, returns a local status -10 object when offline, and otherwise posts signed
 * parameters and returns whatever response the callback stored. `onPostExecute` reads the status,
 * persists the session, records new-user tracking, calls the login callback and reports the
 * duration to RUM monitoring with the channel token masked. `getRequestParam` runs once in each
 * phase, rebuilding the same map from `loginParams` each time.
 */
package com.wellaza.sdk.core.task;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.collection.BiTraceManager;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpManager;
import com.wellaza.sdk.core.net.JsonResponseCallback;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.NetWorkUtil;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends baseTask<HashMap<String, Object> , Integer , JSONObject> {

    /**
     * Value of `is_new` in the login response that marks a freshly registered user.
     */
    private static int NEW_USER = 1;


    private SDKInterface.LoginCallBack mCallBack;
    private BaseLoginParams loginParams;
    // When the request was sent, the start of the monitored duration.
    private long requestTime;

    public LoginTask(BaseLoginParams params , final SDKInterface.LoginCallBack callBack) {
        this.loginParams = params;
        this.mCallBack = callBack;

    }

    @Override
    protected JSONObject doInBackground(Integer... integers) {
        // Recorded before the network check, so the offline path is also timed in the monitoring
        // trace.
        requestTime = System.currentTimeMillis();

        if (!NetWorkUtil.isNetworkConnected()) {
            JSONObject respObj = new JSONObject();
            try {
                // This synthetic response has status -10, so `onPostExecute` takes the failure
                // branch and passes "网络不可用" as the error.
                respObj.put("status", -10);
                respObj.put("msg", "网络不可用");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return respObj;
        }

        // The one-element array lets the anonymous callback store the response. It stays null
        // unless `onResponse` has received a non-null response before `return`, and null leads to
        // "null resp".
        final JSONObject[] result = {null};
        String url = RemoteManager.getInstance().getLoginUrl();

        HashMap<String, Object> requestParam = getRequestParam();
        HashMap<String, String> headers = new HashMap<String, String>();
        // The signature covers the same map that is posted, so any parameter added after this line
        // would not be signed.
        headers.put("Authorization", CipherUtil.makeSignature(requestParam));
        HttpManager.getInstance().post(url, requestParam, headers, new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject resp) {
                if (resp != null) {
                    result[0] = resp;
                }
            }

        });

        return result[0];
    }

    @Override
    public HashMap<String, Object> getRequestParam() {
        HashMap<String, Object> postprameters = new HashMap<String, Object>();
        postprameters.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());
        postprameters.put("platUid", loginParams.getChannelUid());
        postprameters.put("platToken", loginParams.getChannelToken());
        postprameters.put("channelId", DDSdk.getInstance().getChannelId());
        postprameters.put("platform", "1");

        // `extraJson` is sent only when the extra map is non-null and non-empty, serialized to a
        // JSON string.
        if(loginParams.getExtraParams() != null && loginParams.getExtraParams().size() > 0) {
            postprameters.put("extraJson", new JSONObject(loginParams.getExtraParams()).toString());
        }

        postprameters.put("method", "login_with_channel");

        return postprameters;
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        final String url = RemoteManager.getInstance().getLoginUrl();
        // Rebuilt rather than kept from the background phase. `method` is read back from the map,
        // which always holds "login_with_channel" here.
        HashMap<String, Object> requestParam = getRequestParam();
        String method = "login_with_channel";
        if (requestParam.containsKey("method")) {
            method = String.valueOf(requestParam.get("method"));
        }
        // the channel token is masked before the parameters go into the monitoring trace
        HashMap<String, Object> tracedParam = new HashMap<String, Object>(requestParam);
        if (tracedParam.containsKey("platToken")) {
            tracedParam.put("platToken", "***");
        }
        final String reqParam = tracedParam.toString();

        final String reqId = UUID.randomUUID().toString();
        final long startTime = requestTime;
        // A null response fails the callback and returns before any monitoring trace is sent.
        if (resp == null) {
            mCallBack.failed("null resp");
            return;
        }

        try {
            int status = resp.getInt("status");
            if (status == 1) {
                // `data` arrives as a JSON string and is parsed a second time into an object.
                JSONObject response = new JSONObject(resp.getString("data"));

                // The session is persisted before `fpid`, `session_key` and `is_new` are read. If
                // one is missing, the JSONException goes to the catch and reports failure after
                // the session was already stored.
                DDSDKCore.getInstance().persistUserSession(response, loginParams.getChannelUid(), loginParams.getChannelToken());

                String fpid = response.getString("fpid");
                String token = response.getString("session_key");        //用户登录校验Token
                int isNewUser = response.getInt("is_new");        //新用户注册标识

                if(isNewUser == NEW_USER) {
                    BiTraceManager.getInstance().sendNewUser();

                    // A NoClassDefFoundError for the TalkingData class at runtime is caught here,
                    // so the login still succeeds.
                    try {
                        TalkingDataAppCpa.onRegister(DDSDKCore.getInstance().getUserSession().getFpid());
                    } catch (NoClassDefFoundError e) {
                        e.printStackTrace();
                    }
                }

                mCallBack.succeed(fpid, token, "成功");

                final long endTime = System.currentTimeMillis();
                // `JSONObject.length()` counts top-level keys, not bytes, so this reported size is
                // a key count.
                int respSize = resp.length();
                // Duration is milliseconds cast to int; success and failure both report the same
                // start time and a fresh end time.
                DDRumManager.getInstance().traceServiceMonitoring(method, url, "success", (int)(endTime - startTime), 0,
                        respSize, reqParam, reqId, "sdk", startTime, endTime);
            } else {

                // Falls back to "失败" when the response has no `msg`; the trace status becomes
                // "fail:" plus that text.
                String error = "失败";
                if (resp.has("msg")) {
                    error = resp.getString("msg");
                }
                mCallBack.failed(error);
                final long endTime = System.currentTimeMillis();
                int respSize = resp.length();
                DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", error), (int)(endTime - startTime), 0,
                        respSize, reqParam, reqId, "sdk", startTime, endTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error fails the callback with the exception message and is still traced,
            // with the same request id and masked parameters.
            mCallBack.failed(e.getMessage());
            final long endTime = System.currentTimeMillis();
            int respSize = resp.length();
            DDRumManager.getInstance().traceServiceMonitoring(method, url, String.format("fail:%s", e.getMessage()), (int)(endTime - startTime), 0,
                    respSize, reqParam, reqId, "sdk", startTime, endTime);
        }

    }
}
