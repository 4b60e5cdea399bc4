/*
 * Posts a payment consume request built from a string parameter map and turns the response status
 * into a success or failure callback. Status 0 means success with the server message; any other
 * status is passed through with the message. A null response or a parse error reports -1.
 */
package com.wellaza.sdk.core.task;

import android.app.Activity;

import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.net.HttpManager;
import com.wellaza.sdk.core.net.JsonResponseCallback;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.proguardkeep.Proguard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayConsumeTask extends RequestAsyncTask<HashMap<String, Object>, Integer, JSONObject> implements Proguard {

    private HashMap<String, String> mParams;
    private SDKInternalCallBack.MoneyCustomeCallBack mCallBack;

    /**
     * These constants serve both as lookup keys in `mParams` and as the posted field names.
     */
    public static String ORDER_ID = "order_id";
    public static String ACCOUNT_TYPE = "account_type";
    public static String OPEN_ID = "openid";
    public static String OPEN_KEY = "openkey";
    public static String PF = "pf";
    public static String PFKEY = "pfkey";
    public static String ZONEID = "zoneid";
    public static String PAY_TOKEN = "pay_token";


    public PayConsumeTask(Activity activity, HashMap<String, String> params, SDKInternalCallBack.MoneyCustomeCallBack callBack) {
        this.mParams = params;
        this.mCallBack = callBack;
    }


    @Override
    protected JSONObject doInBackground(Integer... integers) {

        // One-element array so the anonymous response callback can store the result for the
        // `return` below.
        final JSONObject[] result = {null};
        String url = RemoteManager.getInstance().getConsumeUrl();

        HttpManager.getInstance().post(url, getRequestParam(), null, new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject resp) {
                if (resp != null) {
                    result[0] = resp;
                }
            }
        });

        return result != null ? result[0] : null;
    }

    /**
     * 获取请求参数
     */
    @Override
    public HashMap<String, Object> getRequestParam() {
        HashMap<String, Object> postprameters = new HashMap<String, Object>();

        postprameters.put(ORDER_ID, mParams.get(ORDER_ID));
        postprameters.put(ACCOUNT_TYPE, mParams.get(ACCOUNT_TYPE));
        postprameters.put(OPEN_ID, mParams.get(OPEN_ID));
        postprameters.put(OPEN_KEY, mParams.get(OPEN_KEY));
        postprameters.put(PF, mParams.get(PF));
        postprameters.put(PFKEY, mParams.get(PFKEY));

        // `Integer.parseInt` throws NumberFormatException on a missing or non-numeric zone id, and
        // nothing here catches it. A zone of "0" is sent as 1, while "5" stays 5.
        int zoneid = Integer.parseInt(mParams.get(ZONEID));
        postprameters.put(ZONEID, zoneid == 0 ? 1 : zoneid);

        postprameters.put(PAY_TOKEN, mParams.get(PAY_TOKEN));

        return postprameters;
    }


    @Override
    protected void onPostExecute(JSONObject response) {

        // A null response reports code -1 with a fixed message.
        if (response == null) {
            mCallBack.failed(-1, "请求返回值为空，请求订单号失败");
            return;
        }

        try {
            int status = response.getInt("status");
            // A missing `msg` makes `getString` throw, which the catch turns into failure -1 even
            // when the status was 0.
            if (status == 0) {
                mCallBack.succeed(response.getString("msg"));
            } else {
                mCallBack.failed(status, response.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mCallBack.failed(-1, e.getMessage());
        }

    }

}
