/*
 * Three nested callback interfaces for the results of login, payment and MoneyCustome requests;
 * login has a cancelled case in addition to success and failure.
 */
package com.wellaza.sdk.core.callback;

import com.wellaza.sdk.core.param.BaseLoginParams;

/** Callbacks between the core and the channel proxy. */
public interface SDKInternalCallBack {

    interface LoginCallBack {
        void succeed(BaseLoginParams loginParams, String msg);

        void failed(String msg);

        void cancelled();
    }

    interface PayCallBack {
        void succeed(String orderId, String extraData);

        void failed(String code, String msg);
    }

    interface MoneyCustomeCallBack {
        void succeed(String msg);

        void failed(int code, String msg);
    }
}
