/*
 * Requests an order id for a purchase on a background thread. doInBackground runs requestPayOrder,
 * which posts the map from buildPayParams to the pay URL with no headers. The map holds the app id
 * from the pay config, the user fpid from the stored session, price, channel, product and optional
 * order, server and extra fields. onPostExecute passes the reply to handlePayResult, which calls
 * the pay callback and sends a monitoring trace timed from requestTime. Failures use code "0" for
 * null or refused replies and "-1" for parse errors.
 */
package com.wellaza.sdk.core.task;

import android.text.TextUtils;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.net.HttpManager;
import com.wellaza.sdk.core.net.JsonResponseCallback;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.param.OrderParams2;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderTask extends RequestAsyncTask {

    private static String logTag = "ddOneSDK--" + PayOrderTask.class.getSimpleName();
    private OrderParams2 orderParams;
    private SDKInternalCallBack.PayCallBack payCallBack;
    private static int NEW_USER = 1;
    // When the request was sent, the start of the monitored duration.
    private long requestTime;

    public PayOrderTask(OrderParams2 orderParams, SDKInternalCallBack.PayCallBack payCallBack) {
        this.orderParams = orderParams;
        this.payCallBack = payCallBack;
    }

    //构造请求所需的参数
    public HashMap<String,Object> buildPayParams() {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("appid", DDSdk.getInstance().getConfigReader().getPayConfig().get("appid").getStringValue());
        // The session is dereferenced on the next line, so a login must have stored one before
        // this runs.
        LogUtil.d(logTag,DDSDKCore.getInstance().getUserSession() == null ? "paytask session==null" : "paytask session!=null");
        paramMap.put("uid", DDSDKCore.getInstance().getUserSession().getFpid());
        // The price is sent as its string form, so a price of 6 goes out as "6".
        paramMap.put("amount", orderParams.getPrice() + "");
        paramMap.put("channel_id", DDSdk.getInstance().getChannelId());
        paramMap.put("product_id", (orderParams.getProductId()));
        // app_order is sent only when the game gave a non-empty order number.
        if (!TextUtils.isEmpty(orderParams.getOrderNum())) {
            paramMap.put("app_order", orderParams.getOrderNum());
        }
        if (!TextUtils.isEmpty(orderParams.getAppServerId() + "")) {
            paramMap.put("appservid", String.valueOf(orderParams.getAppServerId()));
        }
        paramMap.put("through_cargo", orderParams.getGameExtra());
        // Extra pay fields held on the core instance go as one JSON string under extra_json, and
        // only when at least one is present.
        HashMap<String, String> extraMap = DDSDKCore.getInstance().mPayExtra;
        if (extraMap != null && extraMap.size() > 0) {
            JSONObject jsonObject = new JSONObject(extraMap);
            paramMap.put("extra_json", jsonObject.toString());
        }

        return paramMap;
    }

    //请求支付订单号
    protected JSONObject requestPayOrder(Integer... ints) {
        requestTime = System.currentTimeMillis();
        // A one-element array lets the callback store the reply from inside the anonymous class.
        final JSONObject[] json = {null};
        String url = RemoteManager.getInstance().getmPayUrl();
        HashMap<String, Object> paramMap = buildPayParams();
        // No headers are passed here, unlike the login request, which carries a signature.
        HttpManager.getInstance().request(url, paramMap, null, new JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    json[0] = jsonObject;
                }
            }
        });

        // Returns what the callback stored before request returned, or null if it stored nothing.
        return json != null ? json[0] : null;
    }

    //请求处理返回结果
    protected void handlePayResult(JSONObject result) {
        String log_url = RemoteManager.getInstance().getmPayUrl();
        // The parameters are built again for the trace, reading the session and config as they are
        // at this later moment.
        HashMap<String, Object> log_param = buildPayParams();
        // buildPayParams never adds method, so the label is always request_pay_order_id.
        String log_method = log_param.containsKey("method") ? String.valueOf(log_param.get("method")) : "request_pay_order_id";
        String log_params = log_param.toString();
        String requestId = UUID.randomUUID().toString();
        long beginTime = requestTime;

        // A null reply fails with code 0 and sends no trace.
        if(result == null){
            payCallBack.failed("0","请求返回值为空，请求订单号失败");
        }else{
            try {
                int status = result.getInt("status");//返回状态码

                if(status==1){ //支付请求成功
                    // order_id is required; if it is missing, JSONException goes to the catch
                    // below and fails with code -1.
                    String orderid = result.getString("order_id");
                    if(null!=orderid){
                        // extra_data must be present too; when it is empty, msg is passed instead,
                        // e.g. extra_data "" and msg "ok" give succeed(orderid, "ok").
                        String extraData = result.getString("extra_data");
                        String outputData= TextUtils.isEmpty(extraData) ? result.getString("msg") : extraData;
                        payCallBack.succeed(orderid,outputData);
                    }else{
                        payCallBack.failed("0","请求DD订单号失败");
                    }
                    //上报日志
                    long endTime = System.currentTimeMillis();
                    int dataSize = result.length();
                    //上报服务监控
                    DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url,
                            String.format("success:%s",orderid),
                            (int)(endTime-beginTime), 0, dataSize, log_params, requestId,
                            "sdk", beginTime, endTime);
                }else{
                    // Any status other than 1 fails with code 0 and is traced with the number,
                    // e.g. status 0 gives fail:errorcode:0.
                    payCallBack.failed("0","请求订单号失败");
                    long endTime = System.currentTimeMillis();
                    int dataSize = result.length();
                    //上报服务监控
                    DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url,
                            String.format("fail:errorcode:%s",status),
                            (int)(endTime-beginTime), 0, dataSize, log_params, requestId,
                            "sdk", beginTime, endTime);
                }
            } catch (JSONException e) { //解析返回结果错误
                e.printStackTrace();
                // Parse failures report code -1, so they differ from the code 0 used for null or
                // refused replies.
                payCallBack.failed("-1",e.getMessage());

                long endTime = System.currentTimeMillis();
                int dataSize = result.length();
                //上报服务监控
                DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url,
                        String.format("fail:%s",e.getMessage()),
                        (int)(endTime-beginTime), 0, dataSize, log_params, requestId,
                        "sdk", beginTime, endTime);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // requestPayOrder ignores these arguments.
        return requestPayOrder((Integer[])params);
    }

    @Override
    public Object getRequestParam() {
        return buildPayParams();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the main thread with a JSONObject or null from doInBackground.
        handlePayResult((JSONObject)result);
    }

}
