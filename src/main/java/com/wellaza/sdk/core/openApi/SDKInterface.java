/*
 * Groups the callback interfaces and enums that the open API passes between the game, DDSdk and
 * the channel. LoginCallBack and PayCallBack each report success, failure and cancel. PayCallBack
 * also gets ordered once the server has created the order, before the channel payment starts.
 * InitCallBack receives the init and logout results, an account switch, and JSON text such as
 * share results.
 */
package com.wellaza.sdk.core.openApi;

/** Callbacks and enums of the SDK's open API. */
public interface SDKInterface {

    interface LoginCallBack {
        void succeed(String fpid, String sessionKey, String msg);

        void failed(String msg);

        void cancelled();
    }

    interface InitCallBack {
        void commonCallBack(String msg);

        void LogoutSucceed();

        void LogoutFailed(String msg);

        void initSucceed(String msg);

        void initFailed(String msg);

        void switchAccount(boolean result, String uid, String session, String msg);
    }

    interface PayCallBack {
        void succeed(String orderId, String msg);

        void ordered(String orderId);

        void failed(String msg);

        void cancelled(String msg);
    }

    interface CompleteCallBack {
        void onComplete();
    }

    interface LogoutCallBack {
        void succeed();
    }

    interface ExitCallBack {
        void onGameHasExitView();
    }

    enum SharePlatform {
        WECHART
    }

    enum ShareRespType {
        SUCCESS, CANNEL, FAIL
    }
}
