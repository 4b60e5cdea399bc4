/*
 * Logs a user in with channel credentials on a background thread and reports the outcome to a
 * login callback. doInBackground runs requestLogin, which builds the parameters, signs them into
 * an Authorization header and posts them to the login URL. onPostExecute then hands the JSON reply
 * to handleLoginResult. On status 1 that persists the session, fires new-user tracking, calls
 * succeed and sends a monitoring trace; the other paths call failed. requestTime is set in the
 * background step and starts each traced duration.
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
import com.wellaza.sdk.core.util.ReflectUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RequestAsyncTask as a raw type, so doInBackground and onPostExecute take and return
 * Object and cast it here.
 */
public class LoginTask2 extends RequestAsyncTask {

	private BaseLoginParams loginParams;
	private SDKInterface.LoginCallBack loginCallBack;
	/**
	 * Value of is_new in the login data that marks a first-time account.
	 */
	private static int NEW_USER=1;
	// When the request was sent, the start of the monitored duration.
	private long requestTime;

	//构造函数
	public LoginTask2(BaseLoginParams loginParams, SDKInterface.LoginCallBack loginCallBack) {
		this.loginParams = loginParams;
		this.loginCallBack = loginCallBack;
	}

	//构造登录所需要的参数
	public   HashMap<String,Object> buildLoginParams(){
		HashMap<String,Object> map = new HashMap<>();
		map.put("game_id", DDSDKCore.getInstance().getAppInfo().getAppId());
		map.put("platUid",loginParams.getChannelUid());//渠道用户id
		map.put("platToken",loginParams.getChannelToken());//渠道口令
		map.put("channelId", DDSdk.getInstance().getChannelId());
		//"1" 为android
		map.put("platform", "1");

		// extraJson is sent only when the channel gave at least one extra parameter, and the whole
		// map goes as one JSON string.
		if (loginParams.getExtraParams()!=null && loginParams.getExtraParams().size() > 0) {
			JSONObject jsonObject = new JSONObject(loginParams.getExtraParams());
			map.put("extraJson", jsonObject.toString());
		}
		// This method name also becomes the monitoring label in handleLoginResult.
		map.put("method", "login_with_channel");

		return map;
	}

	//登录请求
	protected JSONObject requestLogin(Integer... ints) {
		// Set before the network check, so even the offline reply is timed from here.
		requestTime = System.currentTimeMillis();
		JSONObject jsonObject = null;
		// When offline, no request is sent: a reply with status -10 is made here, and
		// handleLoginResult fails it with msg 网络不可用 and traces fail:网络不可用.
		if (!NetWorkUtil.isNetworkConnected()) {
			jsonObject = new JSONObject();
			try {
				jsonObject.put("status", -10);
				jsonObject.put("msg", "网络不可用");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			// A one-element array lets the anonymous callback store the reply, because a captured
			// local must be effectively final.
			final JSONObject[] json = {null};
			String url = RemoteManager.getInstance().getLoginUrl();
			//构造登录所需
			HashMap<String, Object> map = buildLoginParams();

			//带上签名信息
			String digest = CipherUtil.makeSignature(map);
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Authorization",digest);

			//发送登录请求
			HttpManager.getInstance().request(url, map, header, new JsonResponseCallback() {
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						json[0] = response;
					}
				}
			});

			// json[0] is read as soon as request returns; if the callback has not stored a reply
			// by then, null goes on and handleLoginResult reports "null resp".
			if (json != null) {
				jsonObject = json[0];
			}
		}

		return jsonObject;
	}

	//登录处理返回结果
	protected void handleLoginResult(JSONObject result) {
		String log_url = RemoteManager.getInstance().getLoginUrl();
		// The trace parameters are built again here rather than reused from the request.
		HashMap<String, Object> log_param = buildLoginParams();
		// the channel token is masked before the parameters go into the monitoring trace
		log_param.put("platToken", "***");
		// buildLoginParams always sets method, so this yields login_with_channel.
		String log_method = log_param.containsKey("method") ? String.valueOf(log_param.get("method")) : "login_with_channel";
		String log_params = log_param.toString();
		// Each handled result gets a new random id for its trace.
		String requestId = UUID.randomUUID().toString();
		long beginTime = requestTime;

		// A null result fails without sending any trace.
		if (result == null) {
			loginCallBack.failed("null resp");
		} else {//返回结果不为空
			try {
				// getInt throws JSONException when status is missing, which lands in the catch
				// below.
				int status = result.getInt("status");//登录状态码
				if (status == 1) {//登录成功
					String data = result.getString("data");
					// data arrives as a string holding JSON and is parsed on its own; a value that
					// is not JSON throws into the catch.
					JSONObject dataObj = new JSONObject(data);
					if (dataObj != null) {
						//持久化用户信息
						DDSDKCore.getInstance().persistUserSession(dataObj,loginParams.getChannelUid(),loginParams.getChannelToken());

						String fpid  = dataObj.getString("fpid"); //用户唯一标识
						String sessionKey = dataObj.getString("session_key");

						// is_new is required; if it is absent, the catch reports failure even
						// though the session was already persisted.
						int newUser = dataObj.getInt("is_new");
						if (newUser == NEW_USER) {
							//新用户
							BiTraceManager.getInstance().sendNewUser();
							// Calls onRegister on that class through ReflectUtil, passing the fpid
							// as its one String argument.
							ReflectUtil.invokeFunction("com.tendcloud.appcpa.TalkingDataAppCpa", "onRegister", new Class[]{String.class},DDSDKCore.getInstance().getUserSession().getFpid());

						}
						loginCallBack.succeed(fpid, sessionKey, "成功");

						long endTime = System.currentTimeMillis();
						// JSONObject.length() counts top-level keys, so dataSize is a key count,
						// not a byte size.
						int dataSize = result.length();
						//上报服务监控
						DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url, "success",
								(int)(endTime-beginTime), 0, dataSize, log_params, requestId,
								"sdk", beginTime, endTime);

					} else {
						loginCallBack.failed("DDSdk获取用户信息失败，请重新登录");
					}

				} else {
					// Falls back to 失败 when the reply has no msg field.
					String msg = "失败";
					if(result.has("msg"))
						msg = result.getString("msg");
					loginCallBack.failed(msg);

					long endTime = System.currentTimeMillis();
					int dataSize = result.length();
					//上报服务监控
					DDRumManager.getInstance().traceServiceMonitoring(log_method, log_url,
							String.format("fail:%s",msg),
							(int)(endTime-beginTime), 0, dataSize, log_params, requestId,
							"sdk", beginTime, endTime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Parse errors fail with the exception message and are traced as fail:<message>.
				loginCallBack.failed(e.getMessage());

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
		// requestLogin ignores these arguments.
		return requestLogin((Integer[])params);
	}

	@Override
	public Object getRequestParam() {
		return buildLoginParams();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the main thread with what doInBackground returned, a JSONObject or null.
		handleLoginResult((JSONObject)result);
	}
}
