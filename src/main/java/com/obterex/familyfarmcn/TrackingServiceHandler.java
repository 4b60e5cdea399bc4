/*
 * Reads campaign data from the launch intent and drives Adjust analytics for the FamilyFarm
 * activity. initialize first logs the intent's referrer. Only when the network is available does
 * it configure Adjust for production with verbose logging, mark the handler initialized and fetch
 * the Google ad id asynchronously into a static field. The resume and pause hooks reach Adjust
 * only after that setup. Static entry points reach this instance through
 * FamilyFarm.sharedInstance().getTrackingHandler().
 */
package com.obterex.familyfarmcn;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.obterex.familyfarmcn.Native.NFFUtils;

public class TrackingServiceHandler {
	private static String TAG = "TrackingServiceHandler";
	/**
	 * Set only once the network check passes and Adjust is configured; onResume and onPause read
	 * it.
	 */
	private boolean bInited = false;
	/**
	 * Written from Adjust's asynchronous callback, so it stays null until that callback fires.
	 */
	public static String google_adId;
	
	public void initialize()
	{
		// Runs before the network check, so the launch intent is read and logged even when
		// offline.
		createTracking();

		if (!NFFUtils.isNetworkAvailable()) {

			Log.i("", "Quinn:: FamilyFarm Internet Off");
			// Tells NFFUtils that the device is offline and returns, leaving bInited false so the
			// lifecycle hooks skip Adjust.
			NFFUtils.internetOff();

			return;
		}
		bInited = true;

		String appToken = "placeholder1"; // Adjust accepts only a 12-character app token
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(FamilyFarm.sharedInstance(), appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);
		Adjust.getGoogleAdId(FamilyFarm.sharedInstance(), new OnDeviceIdsRead() {
			@Override
			public void onGoogleAdIdRead(String googleAdId) {
				google_adId = googleAdId;
			}
		});
	}

	/**
	 * When the intent has extras, the "referrer" extra is parsed as a URI; otherwise the intent
	 * data is used. An intent with extras but no referrer therefore yields no URI. The campaign is
	 * read from utm_source, falling back to a referrer query parameter. Any exception is caught
	 * and logged.
	 */
	private void createTracking() {
		try {
			Intent intent  = FamilyFarm.sharedInstance().getIntent();
			if (intent == null) {
				return;
			}
			
			System.out.println("GoogleCampaignTracking: action=" + intent.getAction());
			System.out.println("GoogleCampaignTracking: type" + intent.getType());
			System.out.println("GoogleCampaignTracking: toUri" + intent.toURI());
			
			
			Log.i("Google Campaign Tracking", "Create Tracking");
			Uri uri = null;

			if (intent.getExtras() != null) {
			
				String referrer = intent.getExtras().getString("referrer");
				Log.i("Google Campaign Tracking", "extra string referrer =" + referrer);

				if (referrer != null) {
					uri = Uri.parse(referrer);
				}
			} else {
				uri = intent.getData();
			}

			if(uri != null) {
				Log.i("Google Campaign Tracking", "Create Tracking, uri=" + uri.getPath());

				String campaign = uri.getQueryParameter("utm_source");
				if (campaign == null) {
					campaign = uri.getQueryParameter("referrer");	
				}

			}

		} catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * Tracks one event with a fixed token and attaches the user id as the "snsid" callback
	 * parameter. An IllegalArgumentException from the SDK is caught and printed.
	 */
	private void _setAdjustUserId(final String pUserId) {
		Log.d("Morgan", "inside _setAdjustUserId 0");
		try {
			Log.d("Morgan", "inside _setAdjustUserId 01");

			AdjustEvent adjust_event = new AdjustEvent("gdp91w");
			adjust_event.addCallbackParameter("snsid", pUserId);
			Adjust.trackEvent(adjust_event);
		} catch (IllegalArgumentException e) {
			System.out.println("FamilyFarm.java:: _setAdjustUserId exception.");
		}
	}
	
	private void _tagLocalyticsEvent(final String pTag) {
	}
	
	public static void tagLocalyticsEvent(String pTag) {
	}
	
	/**
	 * Uses pTag directly as the Adjust event token; an IllegalArgumentException from the event or
	 * tracking call is caught.
	 */
	private void _onAdjustEvent(final String pTag) {
		try {
			Log.d("kt", "inside _onAdjustEvent 01   " + pTag);

			Adjust.trackEvent(new AdjustEvent(pTag));

			Log.d("kt", "inside _onAdjustEvent 02   " + pTag);

			Log.d("kt", "inside _onAdjustEvent 03   " + pTag);

		} catch (IllegalArgumentException e) {
						Log.d("kt", "before calling _onAdjustEvent 3 ");
			System.out.println("FamilyFarm.java:: _onAdjustEvent exception.");
		}
	}

	private void _tagAmazonAnalyticsEvent(final String pTag) {

	}
	
	public static void tagAmazonAnalyticsEvent(String pTag) {
	}
	
	private void _setKochavaUserId(final String pUserId)
	{
	
	}
	
	private void _tagKochavaEvent(final String pTag) {
	
	}
	
	public static void setKochavaUserId(String pUserId) {
	}
	
	public static void tagKochavaEvent(String pTag) {
	}

	/**
	 * The static bridge needs FamilyFarm.sharedInstance() and its tracking handler to exist when
	 * it is called.
	 */
	public static void setAdjustUserId(String pUserId)
	{
		Log.d("Morgan", "before calling _setAdjustUserId");
		FamilyFarm.sharedInstance().getTrackingHandler()._setAdjustUserId(pUserId);
		Log.d("Morgan", "after calling _setAdjustUserId");
	}

	public static void onAdjustEvent(String pTag) {
		Log.d("kt", "inside onAdjustEvent 1   " + pTag);
			
		FamilyFarm.sharedInstance().getTrackingHandler()._onAdjustEvent(pTag);
			
		Log.d("kt", "inside onAdjustEvent 2   " + pTag);
	}
	
	public void onStart()
	{
		if (!NFFUtils.isNetworkAvailable()) {

			return;
		}

		if (bInited) {
		}
	}

	/**
	 * Adjust.onResume runs only after a successful initialize, which keeps it paired with onPause.
	 */
	public void onResume()
	{
		if (!bInited) {
			return;
		}

		if (bInited) {
			Adjust.onResume();

	
		}
	}

	public void onPause()
	{
		if (bInited) {
			Adjust.onPause();
		}

	}

	public void onStop()
	{
		if (!NFFUtils.isNetworkAvailable()) {

			return;
		}
	}

	public void onDestroy()
	{
		if (!NFFUtils.isNetworkAvailable()) {

			return;
		}

	}

	/**
	 * Declared native, so its body comes from a native library loaded at runtime.
	 */
	public native void setMatId(String value);

    public void onBackPressed() {
    }

}
