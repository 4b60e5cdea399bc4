/*
 * Entry activity for responses from the WeChat open SDK. On creation, and again on each new
 * intent, it hands the current intent to the shared IWXAPI handle held by DDWXShare, which calls
 * onResp on this activity. onResp first lets the parent class handle the response. For a
 * send-message response it then turns the error code into a share result reported through DDSdk,
 * and it finishes the activity for every response type.
 */
package com.tencent.tmgp.ffschinayyb.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.wellaza.ddsharelib.DDWXShare;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface.SharePlatform;
import com.wellaza.sdk.core.openApi.SDKInterface.ShareRespType;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

    IWXAPI api = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The handle is read from DDWXShare each time. If it is still null, this activity does not
        // pass on the intent, and only the parent's onCreate processing applies.
        api = DDWXShare.api;
        if (null != api){
            api.handleIntent(this.getIntent(), this);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that getIntent below returns the new intent rather than the one
        // that first started the activity.
        setIntent(intent);
        api = DDWXShare.api;
        if (null != api){
            api.handleIntent(this.getIntent(), this);
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);

        // Only send-message responses map to a share result; other response types go straight to
        // finish.
        switch (resp.getType()) {
        case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
            Log.d("ObterexSDK", "resp1111:" + resp.errCode);
            if (BaseResp.ErrCode.ERR_SENT_FAILED == resp.errCode) {
                DDSdk.shareResultCallBack(SharePlatform.WECHART,
                        ShareRespType.FAIL);
            } else if (BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode) {
                DDSdk.shareResultCallBack(SharePlatform.WECHART,
                        ShareRespType.CANNEL);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                DDSdk.shareResultCallBack(SharePlatform.WECHART,
                        ShareRespType.SUCCESS);
            } else {
                DDSdk.shareResultCallBack(SharePlatform.WECHART,
                        ShareRespType.FAIL);
            }
            break;
        }
        // Runs after every callback, whatever the response type, so the activity closes once the
        // result has been passed on.
        finish();

    }
}
