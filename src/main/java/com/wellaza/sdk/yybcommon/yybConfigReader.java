/*
 * Builds this channel's login, pay and init parameter maps for ConfigReader from the SDK params
 * JSON, wrapping each value in a Param under the same key it was read from.
 */
package com.wellaza.sdk.yybcommon;

import android.content.Context;

import com.wellaza.sdk.core.config.ConfigReader;
import com.wellaza.sdk.core.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class yybConfigReader extends ConfigReader {
	
	/**
	 * Each constant is both the JSON key that is read and the map key that is written.
	 */
	public static final String OFF_LINE_MODULE = "off_line_module";
	public static final String WX_APP_ID = "wx_appid";

	public yybConfigReader(Context context) {
		super(context);
	}

    // This channel has no login parameters of its own.
    @Override
    protected HashMap<String, Param> readChannelLoginParams(JSONObject sdkParamsJson) throws JSONException{
    	HashMap<String, Param> loginParamsMap = new HashMap<String, Param>();
        return loginParamsMap;
    }
	

	@Override
	protected HashMap<String, Param> readChannelPayParams(JSONObject sdkParamsJson) throws JSONException {
		HashMap<String, Param> payParamsMap = new HashMap<String, Param>();
		// getString throws JSONException when "appid" is absent, and the exception reaches the
		// caller.
		payParamsMap.put("appid",new Param("appid",sdkParamsJson.getString("appid"),false));
		return payParamsMap;
	}

	@Override
	protected HashMap<String, Param> readChannelInitParams(JSONObject sdkParamsJson) throws JSONException {
		HashMap<String, Param> initParamsMap = new HashMap<String, Param>();
		// getBoolean accepts a JSON boolean or the text true or false in any case, and the value
		// is stored as the text "true" or "false".
		initParamsMap.put(OFF_LINE_MODULE, new Param(OFF_LINE_MODULE, String.valueOf(sdkParamsJson.getBoolean(OFF_LINE_MODULE)), false));
		initParamsMap.put(WX_APP_ID, new Param(WX_APP_ID, sdkParamsJson.getString(WX_APP_ID), false));
		return initParamsMap;
	}

}
