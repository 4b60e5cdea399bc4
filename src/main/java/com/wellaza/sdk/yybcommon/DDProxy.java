/*
 * Connects the DDSdk base class to the YSDKApi channel for QQ, WeChat and guest accounts. ddInit
 * reads the offline flag and registers the WeChat API; ddLogin either reports a stored login
 * record at once or starts a platform login whose result comes back through ysdkUser. ddPay starts
 * either buyGoods (offline) or recharge (online), and results return through mPayListener. In
 * online mode each order is first saved to local storage under PAY_CONSUME_ORDER_ID and taken out
 * again when the consume succeeds or the payment is cancelled or failed; ddDoAfterLogin replays
 * orders left there. The listeners rely on the callback fields that ddInit, ddLogin and ddPay
 * store, so those calls must come first.
 */
package com.wellaza.sdk.yybcommon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.wellaza.sdk.core.openApi.UserInfo;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.task.PayConsumeTask;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.wellaza.sdk.core.util.LogUtil;
import com.wellaza.sdk.core.util.ResourceLoader;
import com.wellaza.sdk.core.util.ThreadUtils;
import com.wellaza.sdk.yybcommon.params.LoginParam;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DDProxy extends DDSdk {
    private static String TAG = DDProxy.class.getSimpleName();
    private static String CHANNEL_NAME = "yingyongbao";
    /**
     * Channel identity handed back unchanged by getChannelId, getVersion and ddGetChannelName.
     */
    private static int CHANNEL_ID = 4;
    private static String CHANNEL_VERSION = "1.0.0";
    /**
     * These callbacks are kept in fields because YSDK answers asynchronously through ysdkUser and
     * mPayListener; each stays null until ddInit, ddLogin or ddPay runs.
     */
    private SDKInterface.InitCallBack mInitCallBack;
    private SDKInternalCallBack.LoginCallBack mLoginCallBack;
    private SDKInterface.PayCallBack mPayCallBack;
    private HashMap<String, String> supportMethods;
    /**
     * Attempts per consume sequence; exeConsume counts retryCount down from this value.
     */
    private static int PAY_CONSUME_RETRY_COUNT = 5;
    /**
     * A single counter for the whole instance, shared by every exeConsume chain running at the
     * same time.
     */
    private int retryCount = PAY_CONSUME_RETRY_COUNT;
    /**
     * Storage key whose value is a JSON object with an "fpid" string and an "order" array of
     * objects keyed by PayConsumeTask.ORDER_ID and PayConsumeTask.ZONEID.
     */
    private static String PAY_CONSUME_ORDER_ID = "pay_consume_order_id";
    private static String SEPARATOR = ",";
    /**
     * Set by ddPay; read by exeConsume when it is given no order id and by the offline success
     * branch of mPayListener.
     */
    private OrderParams mOrderParams = null;
    /**
     * Set from config in ddInit; chooses buyGoods or recharge in ddPay and decides whether a
     * successful payment is reported at once or only after a consume.
     */
    private boolean isoffline = false;

    private static String DD_APP_CLEAR_FLAG = "dd_app_clear";
    private static int CHANNEL_QQ_TYPE = 1;//qq登录渠道
    private static int CHANNEL_WX_TYPE = 2;//微信登录渠道
    private static int CHANNEL_GUEST_TYPE = 3;//游客登录渠道


    @Override
    public boolean hasLogin() {
        return true;
    }
    @Override
    public boolean channelHasExistView() {
        return false;
    }
    public int getChannelId() {
        return CHANNEL_ID;
    }

    public String getVersion() {
        return CHANNEL_VERSION;
    }
    public String ddGetChannelName() {
        return CHANNEL_NAME;
    }
    @Override
    public ConfigReader getConfigReader(){
        ConfigReader configReader = DDSDKCore.getInstance().mConfigReader;
        if (configReader == null){
           return new yybConfigReader(DDSDKCore.getInstance().getContext());
        }
        return configReader;
    }
    @Override
    public void ddSubmitUserInfo(DDSdk.UserInfoType infotype, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack) {
        String serverid = null;
        String servername = null;
        if (userInfo.getZoneId() > 0) {
            serverid = "" + userInfo.getZoneId();
        }
        if (TextUtils.isEmpty(serverid)) {
            if (!TextUtils.isEmpty(userInfo.getZoneName())) {
                servername = userInfo.getZoneName();
            } else {
                throw new RuntimeException("submituserinfo serverid and server name are null,check userInfo");
            }
        }
        completeCallBack.onComplete();
    }

    @Override
    protected void ddInit(SDKInterface.InitCallBack initCallBack) {
        LogUtil.d(TAG, "PROXY DDInit");
        mInitCallBack = initCallBack;
        ConfigReader configReader = getConfigReader();
        // The init config must contain off_line_module; a missing entry gives null here and
        // throws NullPointerException.
        isoffline = configReader.getInitConfig().get("off_line_module").getBooleanValue();
        // Registers with WeChat so that WXEntryActivity can hand WeChat's responses on.
        String wxAppId = configReader.getInitConfig().get(yybConfigReader.WX_APP_ID).getStringValue();
        DDWXShare.api = WXAPIFactory.createWXAPI(DDSDKCore.getInstance().getContext(), wxAppId);
        DDWXShare.api.registerApp(wxAppId);
        // Posted to the UI thread so the game receives initSucceed on the main thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInitCallBack.initSucceed("success");
            }
        });
    }

    @Override
    protected void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack) {
        mLoginCallBack = loginCallBack;
        // getLoginRecord fills ret from the login YSDK has stored; ret.ret of 0 means one exists
        // and is reported at once, with open_id as uid and the access token.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (ret.ret == 0){
            String uid = ret.open_id;
            String token = ret.getAccessToken();
            LogUtil.d(TAG, "uid:" + uid);
            LoginParam loginParam = new LoginParam();
            loginParam.setBasicParams(uid, token);
            if(mLoginCallBack != null){
                mLoginCallBack.succeed(loginParam, ret.msg);
            }
        }else{
            // Without a stored login, a fresh platform login begins; any type other than WECHAT or
            // QQ falls to guest, and the result arrives later in ysdkUser.OnLoginNotify through
            // mLoginCallBack.
            DDSdk.LoginType type = getLoginType();
            if (type == DDSdk.LoginType.WECHAT) {
                wxLogin();
            }else if (type == DDSdk.LoginType.QQ){
                qqLogin();
            }else{
                GuestLogin();
            }
        }
    }


    /**
     * qq登录
     */
    public void qqLogin() {
        // Asynchronous: the outcome reaches the game only if onCreate has installed ysdkUser as
        // the user listener.
        YSDKApi.login(ePlatform.QQ);
    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        YSDKApi.login(ePlatform.WX);
    }

    /**
     * 游客登录
     */
    public void GuestLogin() {
        YSDKApi.login(ePlatform.Guest);
    }


    @Override
    protected void ddPay(final OrderParams orderParams, final String msg, final SDKInterface.PayCallBack payCallBack) {
        mPayCallBack = payCallBack;
        mOrderParams = orderParams;
        // The whole purchase runs on the UI thread; msg must be JSON, and any JSONException from
        // parsing it or reading its keys becomes mPayCallBack.failed.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String ysdkExt = orderParams.getGameExtra();
                try {
                    JSONObject gameCoin = new JSONObject(msg);
                    if (isoffline) {
                        //判断支付模式
                        int resId = ResourceLoader.getResDrawableId(DDSdk.getActivity(), "pay_product_icon");
                        byte[] appResData = null;
                        if (resId != 0) {
                            Bitmap bmp = BitmapFactory.decodeResource(DDSdk.getActivity().getResources(), resId);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            appResData = baos.toByteArray();
                        }
                        // url_params must be present in msg, or getString throws and the payment
                        // is reported as failed.
                        String urlParams = gameCoin.getString("url_params");
                        YSDKApi.buyGoods(String.valueOf(orderParams.getServerId()), urlParams, appResData, ysdkExt, mPayListener);
                    } else {
                        //保存订单信息
                        String oldBill = LocalStorageUtils.retrieve(PAY_CONSUME_ORDER_ID,null);
                        JSONObject unconsumeRecoders = null;
                        OrderParams coreOrderParams = DDSDKCore.getInstance().mDDSdkOrderParams;
                        String orderId = coreOrderParams.getOrderId();
                        LogUtil.d(TAG,"ddPay:"+orderId);
                        // The first pending order creates a new record for the current fpid.
                        // Otherwise the order is appended only when the stored fpid matches the
                        // session's fpid. On a mismatch the record is saved back unchanged, so the
                        // earlier user's orders stay and this order is not recorded.
                        if(TextUtils.isEmpty(oldBill)){
                            unconsumeRecoders = new JSONObject();
                            JSONArray orderArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(PayConsumeTask.ORDER_ID,orderId);
                            jsonObject.put(PayConsumeTask.ZONEID,mOrderParams.getServerId());
                            orderArray.put(jsonObject);
                            unconsumeRecoders.put("fpid",DDSDKCore.getInstance().getUserSession().getFpid());
                            unconsumeRecoders.put("order",orderArray);
                        }else {
                            unconsumeRecoders = new JSONObject(oldBill);
                            String fpid =  unconsumeRecoders.getString("fpid");
                            JSONArray bills = unconsumeRecoders.getJSONArray("order");
                            if(fpid.equals(DDSDKCore.getInstance().getUserSession().getFpid())){
                                JSONObject bill = new JSONObject();
                                bill.put(PayConsumeTask.ORDER_ID,orderId);
                                bill.put(PayConsumeTask.ZONEID,mOrderParams.getServerId());
                                bills.put(bill);
                                unconsumeRecoders.put("fpid",fpid);
                                unconsumeRecoders.put("order",bills);
                            }
                        }
                        LogUtil.d(TAG,"unconsumeRecoders:"+unconsumeRecoders.toString());
                        // Saved before recharge starts, so an order that is paid but not yet
                        // consumed is still on disk for ddDoAfterLogin after a restart.
                        LocalStorageUtils.save(PAY_CONSUME_ORDER_ID,unconsumeRecoders.toString());
                        // virtual_amount must be an int in msg; it is sent to recharge as a
                        // decimal string, e.g. 60 becomes "60".
                        int virtualAmount = gameCoin.getInt("virtual_amount");
                        YSDKApi.recharge(String.valueOf(coreOrderParams.getServerId()), String.valueOf(virtualAmount), false, null, ysdkExt, mPayListener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPayCallBack.failed("请求支付失败,请求数据解释出错");
                }
            }
        });
    }

    @Override
    protected HashMap<String, String> ddPayExtr() {
        UserLoginRet ret = new UserLoginRet();
        int type = YSDKApi.getLoginRecord(ret);
        String openid = null;
        String pf = null;
        String pfKey = null;
        String account_type = null;
        switch (type){
            case 1:
                account_type = "qq";
                break;
            case 2:
                account_type = "wx";
                break;
            default:
                account_type = "guest";
                break;
        }
        String payToken = ret.getPayToken();
        openid = ret.open_id;
        pf = ret.pf;
        pfKey = ret.pf_key;
        OrderParams orderParams = DDSDKCore.getInstance().mDDSdkOrderParams;
        String orderId = orderParams.getOrderId();
        int zoneId = orderParams.getServerId();
        HashMap<String, String> hashMap = new HashMap<>();
        // Sent as "1" or "0" so the receiver knows which of the two pay paths ddPay took.
        hashMap.put("is_offline", isoffline?"1":"0");
        hashMap.put(PayConsumeTask.ORDER_ID, orderId);
        hashMap.put(PayConsumeTask.ACCOUNT_TYPE, account_type);
        hashMap.put(PayConsumeTask.OPEN_ID, openid);
        hashMap.put(PayConsumeTask.OPEN_KEY, ret.getAccessToken());
        hashMap.put(PayConsumeTask.PF, pf);
        hashMap.put(PayConsumeTask.PFKEY, pfKey);
        hashMap.put(PayConsumeTask.ZONEID, String.valueOf(zoneId));
        hashMap.put(PayConsumeTask.PAY_TOKEN, payToken);
        return hashMap;
    }

    @Override
    protected void ddDoAfterLogin() {
        Log.d(TAG,"ddDoAfterLogin");
        // Runs after each login: stored orders are replayed only when their fpid matches the new
        // session, and each order starts its own exeConsume chain.
        String oldBills = LocalStorageUtils.retrieve(PAY_CONSUME_ORDER_ID,null);
        if(!TextUtils.isEmpty(oldBills)){
            LogUtil.d(TAG,"oldBills:"+oldBills);
            try {
                JSONObject jsonObject = new JSONObject(oldBills);
                String fpid =  jsonObject.getString("fpid");
                JSONArray order = jsonObject.getJSONArray("order");
                if(fpid.equals(DDSDKCore.getInstance().getUserSession().getFpid())){
                    for(int i = 0;i<order.length();i++){
                        JSONObject bill = order.getJSONObject(i);
                        exeConsume(bill.getString(PayConsumeTask.ORDER_ID),bill.getInt(PayConsumeTask.ZONEID));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Wiped whether the fpid matched, failed to match or failed to parse, so orders of a
            // different fpid are dropped here. Consumes started above that succeed later find no
            // record and so skip removal.
            LocalStorageUtils.wipe(PAY_CONSUME_ORDER_ID);
        }
        LogUtil.d(TAG,"oldBills: null");
    }

    /**
     * Sends one consume request with the same login fields as ddPayExtr. A non-empty orderid uses
     * the given serverid; a null or empty orderid uses mOrderParams for both order and zone and
     * ignores serverid. For example, mPayListener's exeConsume(null,1) takes its zone from
     * mOrderParams, not 1.
     */
    private void exeConsume(String orderid,int serverid) {
        HashMap<String, String> hashMap = new HashMap<>();
        UserLoginRet ret = new UserLoginRet();
        int type = YSDKApi.getLoginRecord(ret);
        String openid = null;
        String pf = null;
        String pfKey = null;
        String account_type = null;
        switch (type){
            case 1:
                account_type = "qq";
                break;
            case 2:
                account_type = "wx";
                break;
            default:
                account_type = "guest";
                break;
        }
        String payToken = ret.getPayToken();
        openid = ret.open_id;
        pf = ret.pf;
        pfKey = ret.pf_key;
        if(!TextUtils.isEmpty(orderid)){
            Log.e("suiyi","exeConsume:"+orderid);
            hashMap.put(PayConsumeTask.ORDER_ID,orderid);
            hashMap.put(PayConsumeTask.ZONEID, String.valueOf(serverid));
        }else{
            int zoneId = mOrderParams.getServerId();
            Log.e("suiyi","exeConsume orderid is null");
            String orderId = mOrderParams.getOrderId();
            hashMap.put(PayConsumeTask.ORDER_ID,orderId);
            hashMap.put(PayConsumeTask.ZONEID, String.valueOf(zoneId));
        }
        hashMap.put(PayConsumeTask.ACCOUNT_TYPE, account_type);
        hashMap.put(PayConsumeTask.OPEN_ID, openid);
        hashMap.put(PayConsumeTask.OPEN_KEY, ret.getAccessToken());
        hashMap.put(PayConsumeTask.PF, pf);
        hashMap.put(PayConsumeTask.PFKEY, pfKey);
        hashMap.put(PayConsumeTask.PAY_TOKEN, payToken);

        // The count drops on every consume attempt and goes back to PAY_CONSUME_RETRY_COUNT (5)
        // on success or when a failure is reported. So failed() retries while the count is above
        // 0 and reports to the game only at 0, the fifth attempt in a row without a success.
        retryCount--;
        // PayConsumeTask runs asynchronously; its succeed and failed callbacks may come after
        // later calls to ddPay have replaced mOrderParams and mPayCallBack.
        new PayConsumeTask(getActivity(), hashMap, new SDKInternalCallBack.MoneyCustomeCallBack() {
            @Override
            public void succeed(String msg) {
                LogUtil.d(TAG, "PayConsumeTask SUCCESS");
                retryCount = PAY_CONSUME_RETRY_COUNT;
                String oldBill = LocalStorageUtils.retrieve(PAY_CONSUME_ORDER_ID,null);
                // A null or empty orderid means this consume came from the current payment, so
                // the core's current order id is the one removed from storage and reported.
                OrderParams orderParams = DDSDKCore.getInstance().mDDSdkOrderParams;
                String thisOrderId = "";
                if(TextUtils.isEmpty(orderid)){
                    thisOrderId = orderParams.getOrderId();
                }else{
                    thisOrderId = orderid;
                }
                if(!TextUtils.isEmpty(oldBill)){
                    try {
                        JSONObject unconsumeRecoders = new JSONObject(oldBill);
                        JSONArray bills = unconsumeRecoders.getJSONArray("order");
                        // Removes only the first entry matching thisOrderId and then stops, so a
                        // duplicated id leaves its other copies stored.
                        for(int i = 0;bills!= null && i<bills.length();i++){
                            JSONObject bill = bills.optJSONObject(i);
                            // Entries are matched either as objects holding ORDER_ID or as plain
                            // strings, so both shapes of the array can be read.
                            String billId = bill != null ? bill.optString(PayConsumeTask.ORDER_ID) : bills.optString(i);
                            if(billId.equals(thisOrderId)){
                                bills.remove(i);
                                break;
                            }
                        }
                        unconsumeRecoders.put("order",bills);
                        LocalStorageUtils.save(PAY_CONSUME_ORDER_ID,unconsumeRecoders.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (mPayCallBack != null) {
                    mPayCallBack.succeed(thisOrderId, msg);
                }
            }

            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.d(TAG, "PayConsumeTask failed: errorCode :" + errorCode + " ;errorMsg:" + errorMsg);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errorCode", errorCode);
                    jsonObject.put("errorMsg", errorMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (retryCount > 0) {
                    // The retry passes the same arguments again, and each attempt reads the login
                    // record afresh.
                    exeConsume(orderid,serverid);
                } else {//重试次数为0的时候才告诉前端支付失败
                    // Reset so that a later purchase starts with all its attempts.
                    retryCount = PAY_CONSUME_RETRY_COUNT;
                    if (mPayCallBack != null) {
                        mPayCallBack.failed(jsonObject.toString());
                    }
                }
            }
        }).execute();
    }

    @Override
    protected void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack) {
        // Reported as succeeded at once, without waiting for any result from YSDK.
        YSDKApi.logout();
        logoutCallBack.succeed();
    }

    @Override
    protected void ddExit(SDKInterface.ExitCallBack exitCallBack) {
        // Tells the game to show its own exit view; no channel exit dialog is used.
        exitCallBack.onGameHasExitView();
    }

    @Override
    protected void ddInitSupportMethods() {
        // Only makes sure the map exists; no channel-specific methods are added to it.
        if (mSupportMethods == null) {
            mSupportMethods = new HashMap<>();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // The user listener is set before handleIntent, so a wakeup or login carried by the launch
        // intent reaches ysdkUser.
        YSDKApi.onCreate(activity);
        YSDKApi.setUserListener(ysdkUser);
        YSDKApi.handleIntent(activity.getIntent());
    }

    @Override
    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        // YSDK is told before the base class on resume and pause.
        YSDKApi.onResume(activity);
        super.onResume(activity, completeCallBack);
    }

    @Override
    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        YSDKApi.onPause(activity);
        super.onPause(activity, completeCallBack);
    }

    @Override
    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        YSDKApi.onStop(activity);
        super.onStop(activity, completeCallBack);
    }

    @Override
    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        YSDKApi.onDestroy(activity);
        super.onDestroy(activity, completeCallBack);
    }
    @Override
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        super.onBackPressed(exitCallBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        LogUtil.d(TAG, "onActivityResult" + requestCode + ";" + resultCode);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data, completeCallBack);
    }

    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        super.onNewIntent(intent, completeCallBack);
        // Runs after the base class so YSDK can act on wakeup data carried by a new intent.
        YSDKApi.handleIntent(intent);
    }

    /**
     * Receives every YSDK user event, routed through mInitCallBack and mLoginCallBack, which must
     * already be set.
     */
    UserListener ysdkUser = new UserListener() {
        public void OnWakeupNotify(WakeupRet ret) {
            // Flag 3302 is only logged and 3303 is ignored; every other flag, 3301 included, ends
            // in mInitCallBack.LogoutSucceed, since both inner branches do the same thing.
            int platform = ret.platform;
            if (3302 == ret.flag) {// 用户正在授权
                LogUtil.d(TAG,"Wakeup_YSDKLogining");
            } else if (ret.flag != 3303) {
                if (ret.flag == 3301){
                    if(mInitCallBack != null){
                        mInitCallBack.LogoutSucceed();
                    }
                }else{
                    if(mInitCallBack != null){
                        mInitCallBack.LogoutSucceed();
                    }
                }
            }
        }

        public void OnRelationNotify(UserRelationRet ret) {
            String result = "";
            result += "flag:" + ret.flag + "\n";
            result += "msg:" + ret.msg + "\n";
            result += "platform:" + ret.platform + "\n";
            // Only the first person in the list is read into the text.
            if ((null != ret.persons) && (ret.persons.size() > 0)) {
                PersonInfo info = ret.persons.firstElement();
                String nickName = "nick_name: " + info.nickName + "\n";
                String openId = "open_id: " + info.openId + "\n";
                String userId = "userId: " + info.userId + "\n";
                String gender = "gender: " + info.gender + "\n";
                String pictureSmall = "picture_small: " + info.pictureSmall
                        + "\n";
                String pictureMiddle = "picture_middle: " + info.pictureMiddle
                        + "\n";
                String pictureLarge = "picture_large: " + info.pictureLarge
                        + "\n";
                String provice = "provice: " + info.province + "\n";
                String city = "city: " + info.city + "\n";
                String country = "country: " + info.country + "\n";
                result += "UserInfoResponse json: \n" + nickName + openId
                        + userId + gender + pictureSmall + pictureMiddle
                        + pictureLarge + provice + city + country;
            } else {
                result += "relationRet.persons is bad";
            }
        }

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            LogUtil.d(TAG,"OnLoginNotify"+ret.flag);
            // Flags 1001, 2002 and 2003 go to cancelled; 0 goes to succeed; every other listed
            // flag goes to failed with a message. An unlisted flag is only logged, and then the
            // login callback gets no answer at all.
            switch (ret.flag) {
                case 1001:
                case 2002:
                case 2003://用户取消
                    if(mLoginCallBack != null){
                        mLoginCallBack.cancelled();
                    }
                    break;
                case 1002:
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("QQ登录失败，请重试");
                    }
                    break;
                case 1003:
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("QQ登录失败，请重试");
                    }
                    break;
                case 1004:
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("手机未安装手Q，请安装后重试");
                    }
                    break;
                case 1005:
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("手机未安装手Q，请安装后重试");
                    }
                    break;
                case 2000://手机未安装微信
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("手机未安装微信，请安装后重试");
                    }
                    break;
                case 2001://手机微信版本太低
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("手机微信版本太低，请升级后重试");
                    }
                    break;
                case 0://登录成功
                    LogUtil.e(TAG, "Login success:"
                            + ret.toString());
                    // Builds the same LoginParam as the stored-record path in ddLogin, with
                    // open_id as uid and the access token.
                    String openId = ret.open_id;
                    String payToken = ret.getPayToken();
                    String pf = ret.pf;
                    String pfKey = ret.pf_key;
                    String accessToken = ret.getAccessToken();
                    LogUtil.d(TAG, "uid:" + openId);
                    LoginParam loginParam = new LoginParam();
                    loginParam.setBasicParams(openId,accessToken);
                    if(mLoginCallBack != null){
                        mLoginCallBack.succeed(loginParam, ret.msg);
                    }
                    break;
                case 2004://微信登录失败
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("微信登录失败，请重试");
                    }
                    break;
                case 3100:
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("您尚未登录或者之前的登录已过期，请重试");
                    }
                    LogUtil.d(TAG, "您尚未登录或者之前的登录已过期，请重试");
                    break;
                case 3101:
                    if(mLoginCallBack != null){
                        mLoginCallBack.failed("您的账号没有进行实名认证，请实名认证后重试");
                    }
                    break;
                default:
                    LogUtil.d(TAG,"OnLoginNotify default"+ret.flag);
                    break;
            }
        }
    };

    private PayListener mPayListener = new PayListener(){
        @Override
        public void OnPayNotify(PayRet payRet) {
            LogUtil.d(TAG, payRet.toString());
            if (payRet.ret == 0){
                switch (payRet.payState){
                    case 0://支付成功
                        LogUtil.e(TAG,"用户支付成功，支付金额" + payRet.realSaveNum + "" +
                                ";使用渠道：" + payRet.payChannel + ";发货状态：" + payRet.provideState +
                                ";业务类型：" + payRet.extendInfo + ";建议查询余额：" + payRet.toString());
                        // Offline success is reported at once with the stored order id; online
                        // success is reported only after exeConsume's server consume succeeds.
                        if(isoffline){
                            mPayCallBack.succeed(mOrderParams.getOrderId(),payRet.msg);
                        }else{
                            exeConsume(null,1);
                        }
                        break;
                    case -1:
                        // In offline mode this state reports failed and then still starts a
                        // consume; in online mode it only starts the consume, whose outcome
                        // reaches the game.
                        if(isoffline){
                            mPayCallBack.failed(payRet.toString());
                        }
                        exeConsume(null,1);
                        break;
                    case 1:
                        // State 1 removes the core's current order id from the stored record
                        // before reporting cancelled, so ddDoAfterLogin won't replay an order that
                        // was never paid.
                        String oldBill = LocalStorageUtils.retrieve(PAY_CONSUME_ORDER_ID,null);
                        if(!TextUtils.isEmpty(oldBill)){
                            try {
                                JSONObject unconsumeRecoders = new JSONObject(oldBill);
                                JSONArray bills = unconsumeRecoders.getJSONArray("order");//order是很多组的数组
                                OrderParams orderParams = DDSDKCore.getInstance().mDDSdkOrderParams;
                                String orderId = orderParams.getOrderId();
                                for(int i = 0;bills!= null && i<bills.length();i++){
                                    JSONObject bill = bills.optJSONObject(i);
                                    String billId = bill != null ? bill.optString(PayConsumeTask.ORDER_ID) : bills.optString(i);
                                    if(billId.equals(orderId)){
                                        bills.remove(i);
                                        break;
                                    }
                                }
                                unconsumeRecoders.put("order",bills);
                                LocalStorageUtils.save(PAY_CONSUME_ORDER_ID,unconsumeRecoders.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mPayCallBack.cancelled(payRet.toString());
                        break;
                    case 2:
                        // State 2 removes the current order the same way, then reports failed.
                        String oldBill1 = LocalStorageUtils.retrieve(PAY_CONSUME_ORDER_ID,null);
                        if(!TextUtils.isEmpty(oldBill1)){
                            try {
                                JSONObject unconsumeRecoders = new JSONObject(oldBill1);
                                JSONArray bills = unconsumeRecoders.getJSONArray("order");//order是很多组的数组
                                OrderParams orderParams = DDSDKCore.getInstance().mDDSdkOrderParams;
                                String orderId = orderParams.getOrderId();
                                for(int i = 0;bills!= null && i<bills.length();i++){
                                    JSONObject bill = bills.optJSONObject(i);
                                    String billId = bill != null ? bill.optString(PayConsumeTask.ORDER_ID) : bills.optString(i);
                                    if(billId.equals(orderId)){
                                        bills.remove(i);
                                        break;
                                    }
                                }
                                unconsumeRecoders.put("order",bills);
                                LocalStorageUtils.save(PAY_CONSUME_ORDER_ID,unconsumeRecoders.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        mPayCallBack.failed(payRet.toString());
                        break;
                    // Any other payState produces no callback to the game.
                    default:
                        break;
                }
            }else{
                // A nonzero ret is handled by its flag: 4001 is reported as cancelled and every
                // other flag as failed, with payRet's text attached.
                switch (payRet.flag){
                    case 3100:
                        mPayCallBack.failed("登录态过期，请重新登录：" + payRet.toString());
                        break;
                    case 4002:
                        mPayCallBack.failed("支付失败，参数错误" + payRet.toString());
                        break;
                    case 4001://支付取消
                        mPayCallBack.cancelled(payRet.toString());
                        break;
                    default:
                        mPayCallBack.failed("支付异常" + payRet.toString());
                }
            }
        }
    };
}
