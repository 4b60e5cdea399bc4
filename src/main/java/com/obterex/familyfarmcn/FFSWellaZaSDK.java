/*
 * Static bridge between native code and the DDSdk login and payment SDK. Most methods forward
 * directly to DDSdk.getInstance(). Asynchronous SDK results go back to native code through
 * onResponse on the lazily created singleton, with a request id, a success flag and a message that
 * is often a JSON string. init registers mInitCallBack before starting the SDK. doPurchase turns a
 * JSON cargo into OrderParams, or reports kPurchaseParamError when that fails.
 */
package com.obterex.familyfarmcn;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FFSWellaZaSDK {

    /*********************** callback result ******************************/

    // common callback result
	public native void onResponse(int requestId, boolean result, String msg);
    /**
     * These ids are the first argument of onResponse, and the message format depends on the id.
     */
    public static final int kLoginSucceed = 0;
    public static final int kLoginFailed = 1;
    public static final int kLoginCanceled = 2;
    public static final int kInitSucceed = 3;
    public static final int kInitFailed = 4;
    public static final int kLogOutSucceed = 5;
    public static final int kLogOutFailed = 6;
    public static final int kSwitchAccount = 7;
    public static final int kPurchaseSucceed = 8;
    public static final int kPurchaseFailed = 9;
    public static final int kPurchaseCanceled = 10;
    public static final int kPurchaseOrdered = 11;
    public static final int kPurchaseParamError = 12;

    protected static FFSWellaZaSDK mInstance = null;
	
	public static FFSWellaZaSDK 
	getInstance() {
		// The instance has no fields and serves only as the receiver for native onResponse calls.
		if (mInstance == null) {
			mInstance = new FFSWellaZaSDK();
		}
		
		return mInstance;
	}
	
    public static void
    setLoginType(int type)
    {
        DDSdk.getInstance().setLoginType(type);
    }
    
	public static void
	login()
	{
		DDSdk.getInstance().ddOpenLogin(new SDKInterface.LoginCallBack()
				{
					@Override
					public void succeed(String channelId, String token, String msg)
					{
						// The success message is a JSON object with channelName, channelId, token
						// and msg. A JSONException only prints a trace, and whatever was already
						// put is still sent.
						JSONObject root = new JSONObject();
						try {
							root.put("channelName", DDSdk.getInstance().ddGetChannelName());
                            root.put("channelId", channelId);
                            root.put("token", token);
                            root.put("msg", msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
                        FFSWellaZaSDK.getInstance().onResponse(kLoginSucceed, true, root.toString());
					}
					
					@Override
					public void failed(String err)
					{
						FFSWellaZaSDK.getInstance().onResponse(kLoginFailed, false, err);
                    }
					
					@Override
					public void cancelled()
					{
						// A cancelled login reports an empty message.
						FFSWellaZaSDK.getInstance().onResponse(kLoginCanceled, false, "");
                    }
				});
	}
	
	public static boolean
	isLoggedIn()
	{
		return DDSdk.getInstance().ddOpenCheckLogin();
	}
	
	public static void
	logout()
	{
		DDSdk.getInstance().ddOpenLogOut();
	}
	
	/**
	 * This callback carries init, logout and account-switch results to native code, and
	 * commonCallBack ignores its argument.
	 */
	private static SDKInterface.InitCallBack mInitCallBack = new SDKInterface.InitCallBack() {
		
		@Override
		public void commonCallBack(String arg0) {
		}
		
		@Override
		public void LogoutSucceed() {
            FFSWellaZaSDK.getInstance().onResponse(kLogOutSucceed, true, "");
		}
		
		@Override
		public void LogoutFailed(String msg) {
            FFSWellaZaSDK.getInstance().onResponse(kLogOutFailed, false, msg);
		}
		
		@Override
		public void initSucceed(String msg) {
			LogUtil.e("FFSWellaZaSDK", "SDK 初始化成功");
            FFSWellaZaSDK.getInstance().onResponse(kInitSucceed, true, msg);
		}
		
		@Override
		public void initFailed(String msg) {
            FFSWellaZaSDK.getInstance().onResponse(kInitFailed, false, msg);
		}
		
		@Override
		public void switchAccount(boolean result, String uid, String session, String msg) {
			// The SDK's result flag becomes the success flag, and uid, session and msg are packed
			// into JSON.
			JSONObject root = new JSONObject();
			
			try {
				root.put("uid", uid);
				root.put("session", session);
				root.put("msg", msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
            FFSWellaZaSDK.getInstance().onResponse(kSwitchAccount, result, root.toString());
		}
	};
	
	public static void
	init()
	{
		// Registration precedes ddOpenInit so the results of initialisation are delivered to
		// mInitCallBack.
		DDSdk.getInstance().ddOpenRegisterInitCallBack(mInitCallBack);
		DDSdk.getInstance().ddOpenInit();
		DDSdk.setRemoteUrl(null, "https://payment.example");
	}
	
	public static int
	getChannelId()
	{
		return DDSdk.getInstance().getChannelId();
	}
	
	public static String
	getChannelName()
	{
		return DDSdk.getInstance().ddGetChannelName();
	}
	
	public static String
	getUserInfo()
	{
		return DDSdk.getInstance().ddOpenGetUserSession();
	}
	
	// cargo is a JSON object with the order and user fields read in setupParams;
	// if it cannot be parsed, kPurchaseParamError is reported instead of paying
	public static void
	doPurchase(String cargo)
	{
		OrderParams params = new OrderParams();
		
		boolean res = setupParams(params, cargo);
		
		// When the cargo fails to parse, no payment starts and kPurchaseParamError is reported at
		// once on the calling thread.
		if (res) {
			DDSdk.getInstance().ddOpenPay(params, new SDKInterface.PayCallBack()
			{
			
				@Override
				public void succeed(String orderId, String msg)
				{
					// A successful payment reports JSON with orderId and msg.
					JSONObject root = new JSONObject();

					try {
						root.put("orderId", orderId);
						root.put("msg", msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

                    FFSWellaZaSDK.getInstance().onResponse(kPurchaseSucceed, true, root.toString());
				}
			
				@Override
				public void ordered(String msg)
				{
                    // An ordered payment is reported with a true flag, like a success, but under
                    // its own id.
                    FFSWellaZaSDK.getInstance().onResponse(kPurchaseOrdered, true, msg);
				}
			
				@Override
				public void failed(String err)
				{
                    FFSWellaZaSDK.getInstance().onResponse(kPurchaseFailed, false, err);
				}
			
				@Override
				public void cancelled(String err)
				{
                    // Unlike a cancelled login, a cancelled payment forwards the SDK's text.
                    FFSWellaZaSDK.getInstance().onResponse(kPurchaseCanceled, false, err);
				}
			});
		} else {
            FFSWellaZaSDK.getInstance().onResponse(kPurchaseParamError, false, "");
		}
		
		return;
	}
	
	private static boolean
	setupParams(OrderParams params, String cargo)
	{
		// The result stays false if any step throws, and then doPurchase never uses the partly
		// filled params.
		boolean res = false;
		
		try {
			// A malformed string throws here. A missing key or wrong type throws at its getter:
			// for {"orderId":"A1","price":"6"}, getInt("serverId") throws, so the method returns
			// false.
			JSONObject root = new JSONObject(cargo);
			
			params.setOrderNum(root.getString("orderId"));
			params.setPrice(root.getString("price"));
			// The app server id comes from cargo's serverId, while setServerId below always sets
			// 1.
			params.setAppServerId(root.getInt("serverId"));
			// The exchange rate, party, role and server names, company, currency and server id are
			// constants and are not read from cargo.
			params.setExchangeRate(15);
			params.setProductId(root.getString("productId"));
			params.setProductName(root.getString("productName"));
			params.setProductDesc(root.getString("productDesc"));
			params.setGameExtra(root.getString("through_cargo"));
			params.setBalance(root.getString("balance"));
			params.setVip(root.getString("vipLv"));
			params.setLv(root.getString("lv"));
			params.setPartyName("0");
			params.setRoleName("0");
			// The role id is taken from cargo's userId.
			params.setRoleId(root.getString("userId"));
			params.setServerName("0");
			params.setCompany("Sample Studio");
			params.setCurrencyName("RC");
			params.setServerId(1);
			
			res = true;
		} catch (JSONException e) {
			e.printStackTrace();
			res = false;
		}
		
		return res;
	}
}
