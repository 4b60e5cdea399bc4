/*
 * Holds three extra login fields, ts, displayName and isAuth, and adds them to the base login
 * parameter map when the parent class calls addExtraParams.
 */
package com.wellaza.sdk.yybcommon.params;

import com.wellaza.sdk.core.param.BaseLoginParams;

import java.util.HashMap;

public class LoginParam extends BaseLoginParams {

    private String ts = null;
    private int isAuth = 0;
    private String displayName = null;

    public void setTs(String ts) {
        this.ts = ts;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    @Override
    protected HashMap<String, String> addExtraParams(HashMap<String, String> baseParamsMap) {


        // HashMap accepts null values, so an unset ts or displayName goes in as a null entry,
        // while isAuth is sent as decimal text, "0" until set.
        baseParamsMap.put("ts", ts);
        baseParamsMap.put("displayName", displayName);
        baseParamsMap.put("isAuth", String.valueOf(isAuth));

        return baseParamsMap;

    }
}
