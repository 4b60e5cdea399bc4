/*
 * Defines the game-facing entry points and leaves each channel-specific step to the abstract dd*
 * methods a subclass implements. The single instance is created by reflection from a fixed class
 * name. ddOpenInit fills the supported methods, hands the channel's ConfigReader to DDSDKCore and
 * starts the channel init with the InitCallBack registered at that moment. Login and pay each
 * chain a channel step with a server task: login runs the channel first and then LoginTask2, while
 * pay runs PayOrderTask first and then the channel payment. Every lifecycle method except onCreate
 * and onBackPressed only invokes its completion callback.
 */
package com.wellaza.sdk.core.openApi;

import android.app.Activity;
import android.content.Intent;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.UserSession;
import com.wellaza.sdk.core.callback.SDKInternalCallBack;
import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.net.RemoteManager;
import com.wellaza.sdk.core.param.BaseLoginParams;
import com.wellaza.sdk.core.param.OrderParams;
import com.wellaza.sdk.core.task.LoginTask2;
import com.wellaza.sdk.core.task.PayOrderTask;
import com.wellaza.sdk.core.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** The SDK's open API. The shipped channel's proxy implements the dd* hooks. */
public abstract class DDSdk {

    private static String TAG = "ddOneSDK--" + DDSdk.class.getSimpleName();
    /**
     * Must name a DDSdk subclass with a public no-argument constructor that is present in the
     * build; getInstance loads it by this exact name.
     */
    private static String CHANNEL_PROXY_CLASS = "com.wellaza.sdk.yybcommon.DDProxy";
    private static DDSdk instance = null;

    public enum LoginType {
        QQ, WECHAT, GUEST
    }

    public enum UserInfoType {
        CREATE_ROLE, ENTER_GAME, LEVEL_UP
    }

    protected HashMap<String, String> mSupportMethods;
    private SDKInterface.InitCallBack mInitCallBack = null;
    /**
     * GUEST until setLoginType chooses otherwise; within this class only getLoginType reads it.
     */
    private LoginType mLoginType = LoginType.GUEST;

    /**
     * The channel proxy, made once. A channel that cannot be made is a build fault and throws.
     */
    public static synchronized DDSdk getInstance() {
        if (instance == null) {
            try {
                // A missing class, a class that is not a DDSdk, or a failing constructor all end
                // in the RuntimeException below.
                instance = (DDSdk) Class.forName(CHANNEL_PROXY_CLASS).newInstance();
            } catch (Exception e) {
                throw new RuntimeException("cannot create channel " + CHANNEL_PROXY_CLASS, e);
            }
        }
        return instance;
    }

    /*********************** channel hooks ******************************/

    public abstract boolean hasLogin();

    public abstract boolean channelHasExistView();

    public abstract int getChannelId();

    public abstract String getVersion();

    public abstract String ddGetChannelName();

    public abstract ConfigReader getConfigReader();

    public abstract void ddSubmitUserInfo(UserInfoType infotype, UserInfo userInfo, SDKInterface.CompleteCallBack completeCallBack);

    protected abstract void ddInit(SDKInterface.InitCallBack initCallBack);

    protected abstract void ddLogin(SDKInternalCallBack.LoginCallBack loginCallBack);

    protected abstract void ddPay(OrderParams orderParams, String msg, SDKInterface.PayCallBack payCallBack);

    protected abstract HashMap<String, String> ddPayExtr();

    protected abstract void ddDoAfterLogin();

    protected abstract void ddLogOut(SDKInterface.LogoutCallBack logoutCallBack);

    protected abstract void ddExit(SDKInterface.ExitCallBack exitCallBack);

    protected abstract void ddInitSupportMethods();

    /*********************** lifecycle ******************************/

    public void onCreate(Activity activity) {
        // The only lifecycle method here that does more than complete: it hands the activity to
        // the core.
        DDSDKCore.getInstance().init(activity);
    }

    public void onResume(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onPause(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onStop(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onDestroy(Activity activity, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack completeCallBack) {
        complete(completeCallBack);
    }

    /**
     * A back press goes to the channel's exit hook instead of completing at once.
     */
    public void onBackPressed(SDKInterface.ExitCallBack exitCallBack) {
        ddExit(exitCallBack);
    }

    private static void complete(SDKInterface.CompleteCallBack completeCallBack) {
        if (completeCallBack != null) {
            completeCallBack.onComplete();
        }
    }

    /*********************** open calls ******************************/

    /**
     * Receives init, logout and share results; register it before ddOpenInit.
     */
    public void ddOpenRegisterInitCallBack(SDKInterface.InitCallBack initCallBack) {
        mInitCallBack = initCallBack;
    }

    public void ddOpenInit() {
        ddInitSupportMethods();
        // The supported methods are filled and the reader is stored on the core before the channel
        // init starts. getConfigReader is called again on every ddOpenInit.
        DDSDKCore.getInstance().mConfigReader = getConfigReader();
        // mInitCallBack is read at this point, so a callback registered after this call is not
        // given to this init.
        ddInit(mInitCallBack);
    }

    /**
     * 1 QQ, 2 WeChat, 3 guest; other values keep the current type.
     */
    public void setLoginType(int type) {
        switch (type) {
            case 1:
                mLoginType = LoginType.QQ;
                break;
            case 2:
                mLoginType = LoginType.WECHAT;
                break;
            case 3:
                mLoginType = LoginType.GUEST;
                break;
            // Example: setLoginType(0) logs an error and keeps the previous type.
            default:
                LogUtil.e(TAG, "setLoginType: unknown type " + type);
                break;
        }
    }

    public LoginType getLoginType() {
        return mLoginType;
    }

    /**
     * The channel logs in, then the SDK server (LoginTask2) turns the channel's uid and token into
     * a session; orders left unconsumed are replayed (ddDoAfterLogin) before loginCallBack hears
     * of it.
     */
    public void ddOpenLogin(final SDKInterface.LoginCallBack loginCallBack) {
        // afterLogin wraps the game's callback so ddDoAfterLogin runs before the game hears of
        // success, and each path tolerates a null game callback.
        final SDKInterface.LoginCallBack afterLogin = new SDKInterface.LoginCallBack() {
            @Override
            public void succeed(String fpid, String sessionKey, String msg) {
                ddDoAfterLogin();
                if (loginCallBack != null) {
                    loginCallBack.succeed(fpid, sessionKey, msg);
                }
            }

            @Override
            public void failed(String msg) {
                if (loginCallBack != null) {
                    loginCallBack.failed(msg);
                }
            }

            @Override
            public void cancelled() {
                if (loginCallBack != null) {
                    loginCallBack.cancelled();
                }
            }
        };
        // A channel failure or cancel skips the server task and goes straight to the game's
        // callback.
        ddLogin(new SDKInternalCallBack.LoginCallBack() {
            @Override
            public void succeed(BaseLoginParams loginParams, String msg) {
                // LoginTask2 receives afterLogin, so ddDoAfterLogin runs only after the server
                // step succeeds.
                new LoginTask2(loginParams, afterLogin).execute(new Integer[0]);
            }

            @Override
            public void failed(String msg) {
                afterLogin.failed(msg);
            }

            @Override
            public void cancelled() {
                afterLogin.cancelled();
            }
        });
    }

    /**
     * Being logged in means the core holds a session; the channel's own hasLogin is not consulted.
     */
    public boolean ddOpenCheckLogin() {
        return DDSDKCore.getInstance().getUserSession() != null;
    }

    /**
     * {"fpid", "session_key", "channel_uid", "channel_token"} as JSON text, or null when logged
     * out.
     */
    public String ddOpenGetUserSession() {
        UserSession session = DDSDKCore.getInstance().getUserSession();
        if (session == null) {
            return null;
        }
        // JSONObject.put with a null value removes the key, so any session field that is null is
        // left out of the text.
        JSONObject root = new JSONObject();
        try {
            root.put("fpid", session.getFpid());
            root.put("session_key", session.getSessionKey());
            root.put("channel_uid", session.getChannelUid());
            root.put("channel_token", session.getChannelToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    public void ddOpenLogOut() {
        // The session is cleared and LogoutSucceed is sent only on the channel's success, because
        // LogoutCallBack has no failure method.
        ddLogOut(new SDKInterface.LogoutCallBack() {
            @Override
            public void succeed() {
                DDSDKCore.getInstance().clearUserSession();
                if (mInitCallBack != null) {
                    mInitCallBack.LogoutSucceed();
                }
            }
        });
    }

    /**
     * Asks the SDK server for an order (PayOrderTask), then lets the channel pay it.
     */
    public void ddOpenPay(final OrderParams orderParams, final SDKInterface.PayCallBack payCallBack) {
        DDSDKCore core = DDSDKCore.getInstance();
        // The order and the role fields are stored on the core before the server is asked, so they
        // reflect this purchase even if the order request fails.
        core.mDDSdkOrderParams = orderParams;

        UserInfo userInfo = core.getUserInfo();
        userInfo.setRoleId(orderParams.getRoleId());
        userInfo.setRoleName(orderParams.getRoleName());
        userInfo.setVip(orderParams.getVip());
        userInfo.setLv(orderParams.getLv());
        userInfo.setZoneId(orderParams.getServerId());
        userInfo.setZoneName(orderParams.getServerName());

        // ddPayExtr is called once per purchase and its map is kept on the core.
        core.mPayExtra = ddPayExtr();

        // On success the server's order id is written into orderParams, the game hears ordered,
        // and then the channel pays with the server's extra data. payCallBack is called without a
        // null check on both paths, so it must be non-null.
        new PayOrderTask(orderParams, new SDKInternalCallBack.PayCallBack() {
            @Override
            public void succeed(String orderId, String extraData) {
                orderParams.setOrderId(orderId);
                payCallBack.ordered(orderId);
                ddPay(orderParams, extraData, payCallBack);
            }

            @Override
            public void failed(String code, String msg) {
                LogUtil.e(TAG, "pay order failed: " + code + " " + msg);
                payCallBack.failed(msg);
            }
        }).execute(new Integer[0]);
    }

    /*********************** static helpers ******************************/

    public static Activity getActivity() {
        return DDSDKCore.getInstance().getActivity();
    }

    public static void setRemoteUrl(String serverUrl, String payUrl) {
        RemoteManager.getInstance().setRemoteUrl(serverUrl, payUrl);
    }

    /**
     * Hands {"platform", "result"} (the enum names) to the registered InitCallBack's
     * commonCallBack.
     */
    public static void shareResultCallBack(SDKInterface.SharePlatform platform, SDKInterface.ShareRespType respType) {
        JSONObject root = new JSONObject();
        try {
            // Example: WECHART with SUCCESS gives {"platform":"WECHART","result":"SUCCESS"}; a
            // null enum is put as null, which drops that key.
            root.put("platform", platform != null ? platform.name() : null);
            root.put("result", respType != null ? respType.name() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "shareResultCallBack:" + root.toString());
        // getInstance may create the channel proxy at this point if it does not exist yet.
        SDKInterface.InitCallBack initCallBack = getInstance().mInitCallBack;
        if (initCallBack != null) {
            initCallBack.commonCallBack(root.toString());
        }
    }
}
