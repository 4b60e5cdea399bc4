/*
 * Requests a purchase order id the same way PayOrderTask does, but on the typed baseTask, so no
 * casts are needed. doInBackground posts the map from getRequestParam to the pay URL and returns
 * the reply the callback stored. onPostExecute calls the pay callback and sends a monitoring trace
 * timed from requestTime, the value set in the background step. getRequestParam runs twice per
 * task: once for the request and once for the trace.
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

/**
 * Type arguments: getRequestParam returns the map, execute takes Integer values, and the result is
 * a JSONObject.
 */
public class PayTask extends baseTask<HashMap<String,Object>,Integer,JSONObject>{

	private static String TAG= "ddOneSDK--"+PayTask.class.getSimpleName();
	
	private static int NEW_USER=1;
	private SDKInternalCallBack.PayCallBack mCallBack;
	private OrderParams2 orderParams;
	// When the request was sent, the start of the monitored duration.
	private long requestTime;
	
	
	public PayTask(OrderParams2 orderParams, SDKInternalCallBack.PayCallBack mCallBack){
		this.orderParams=orderParams;
		this.mCallBack=mCallBack;
	}
	
	
	@Override
	protected JSONObject doInBackground(Integer... params) {
		requestTime = System.currentTimeMillis();
		final JSONObject[] json = {null};
		String  url = RemoteManager.getInstance().getmPayUrl();
		// The same builder runs again in onPostExecute, so the traced params are a second build.
		HashMap<String, Object> paramMap = getRequestParam();
		HttpManager.getInstance().request(url, paramMap, null, new JsonResponseCallback() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if(jsonObject!=null){
					json[0] =jsonObject;
				}
			}
		});
		// Null unless the callback stored a reply before request returned.
		return json[0];
	}

	@Override
	public HashMap<String, Object> getRequestParam() {
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("appid", DDSdk.getInstance().getConfigReader().getPayConfig().get("appid").getStringValue());
		LogUtil.d(TAG,DDSDKCore.getInstance().getUserSession()==null?"paytask session==null":"paytask session!=null");
		// getUserSession is dereferenced directly, so a session must exist from an earlier login.
		paramMap.put("uid", DDSDKCore.getInstance().getUserSession().getFpid());
		paramMap.put("amount", orderParams.getPrice()+"");
		paramMap.put("channel_id", DDSdk.getInstance().getChannelId());
		paramMap.put("product_id",(orderParams.getProductId()));
		if(!TextUtils.isEmpty(orderParams.getOrderNum())){
			paramMap.put("app_order", orderParams.getOrderNum());
		}
		if(!TextUtils.isEmpty(orderParams.getAppServerId()+"")){
			paramMap.put("appservid", String.valueOf(orderParams.getAppServerId()));
		}
		paramMap.put("through_cargo", orderParams.getGameExtra());

		// extra_json is added only when the shared pay-extra map has entries, as one JSON string.
		HashMap<String, String> extraMap = DDSDKCore.getInstance().mPayExtra;
		if(extraMap!=null && extraMap.size()>0){
			JSONObject jsonObject = new JSONObject(extraMap);
			paramMap.put("extra_json",jsonObject.toString());
		}
		return paramMap;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		String log_url = RemoteManager.getInstance().getmPayUrl();
		HashMap<String, Object> log_param = getRequestParam();
		// No method key is ever set, so the label is always request_pay_order_id.
		String log_method = log_param.containsKey("method") ? String.valueOf(log_param.get("method")) : "request_pay_order_id";
		String log_params = log_param.toString();
		String requestId = UUID.randomUUID().toString();
		long beginTime = requestTime;

		// A null reply fails with code 0 and no trace.
		if(result==null){
			mCallBack.failed("0","请求返回值为空，请求订单号失败");
		}else{
			try {
				int status = result.getInt("status");
				if(status==1){
					String orderid = result.getString("order_id");
					if(null!=orderid){
						String extraData = result.getString("extra_data");
						// An empty extra_data falls back to msg; a missing extra_data or msg
						// throws into the catch.
						String outputData= TextUtils.isEmpty(extraData) ? result.getString("msg") : extraData;
						mCallBack.succeed(orderid,outputData);
					}else{
						mCallBack.failed("0","请求DD订单号失败");
					}
					long endTime = System.currentTimeMillis();
					int dataSize = result.length();
					//上报服务监控
					DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url,
							String.format("success:%s",orderid),
							(int)(endTime-beginTime), 0, dataSize, log_params, requestId,
							"sdk", beginTime, endTime);
				}else{
					// Refused replies use code 0, and the trace carries the status number.
					mCallBack.failed("0","请求订单号失败");
					long endTime = System.currentTimeMillis();
					int dataSize = result.length();
					//上报服务监控
					DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url,
							String.format("fail:errorcode:%s",status),
							(int)(endTime-beginTime), 0, dataSize, log_params, requestId,
							"sdk", beginTime, endTime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse failures use code -1 and trace the exception message.
				mCallBack.failed("-1",e.getMessage());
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
}
