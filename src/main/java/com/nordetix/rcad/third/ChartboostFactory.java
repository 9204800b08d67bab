/*
 * Builds Chartboost interstitial ads for the shared ad framework. generatePopupAd first checks a
 * per-day show cap kept in shared preferences. It then sets up the shared Chartboost instance with
 * the app ID and signature from the SDK key array, starts a session and requests an interstitial.
 * The anonymous delegate turns Chartboost callbacks into framework notifications: notifyShowView
 * when the SDK asks whether to display, and notifyBadView when loading fails. The returned
 * ChartboostAd wraps that shared instance; its show step does nothing because the SDK displays the
 * ad itself, and its destroy step stops the instance on the activity.
 */
package com.nordetix.rcad.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;

public class ChartboostFactory extends BaseAdFactory {
	boolean debug = false;
	static String TAG = "ChartboostDelegate";

	public ChartboostFactory(Context ctx, AdType adType, Object[] params) {
		super(ctx, adType);
		// Debug is read from the first parameter only when at least two parameters are passed; a
		// first value that is not a Boolean is printed and ignored, leaving debug false.
		if (params != null && params.length > 1) {
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the whole Chartboost key array; callers expect the app ID at index 0 and the
	 * signature at index 1. Any failure is logged and rethrown as NordetixException.
	 */
	private String[] getKeys() {
		try {
			return SdkEnum.CHARTBOOST.getKeys();
		} catch (Exception e) {
			Logger.e(TAG, "Get Admob key Error !", e);
			throw new NordetixException(e);
		}
	}

	@Override
	protected Ad generatePopupAd() {
		Logger.i(TAG, "generatePopupAd", null);
		SharedPreferences share = getContext().getSharedPreferences(
				"inmobi", Context.MODE_PRIVATE);
		String date = share.getString("showDate", "");
		int times = share.getInt("showTimes", 0);
		int maxTimes = share.getInt("showMaxTimes", 5);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = simpleDate.format(Utils.getTime());
		// The counts come from the preference file named inmobi and apply only on the stored day.
		// With the default maxTimes of 5, a stored showTimes of 5 gives 5 > 4 and ends the
		// request, while 4 lets it go on; on any other date the count is ignored.
		if(nowDate.equals(date) && times > maxTimes - 1){
			// When capped, the framework is exited through RcAd.exit and null is returned instead
			// of an Ad.
			RcAd.exit();
			return null;
		}

		Chartboost cb = Chartboost.sharedChartboost();
		// Configure Chartboost with the App ID and App Signature
		String[] keys = getKeys();
		String appId = keys[0];
		String appSignature = keys[1];
		// onCreate needs the context to be an Activity, since the cast throws ClassCastException
		// otherwise. It registers chartBoostDelegate, so display and failure callbacks reach this
		// factory.
		cb.onCreate((Activity) getContext(), appId, appSignature,
				chartBoostDelegate);

		cb.startSession();

		// The calls run as onCreate, startSession, showInterstitial, onStart, so the interstitial
		// is requested here before the caller receives the Ad.
		cb.showInterstitial();

		cb.onStart((Activity) getContext());
		return new ChartboostAd(cb, adType);
	}

	/**
	 * Every should* answer is true, so Chartboost may request and display interstitials and
	 * more-apps screens, including in the first session. Only the display question and
	 * interstitial load failure reach the framework; the rest only log.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Logger.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
			// The host is notified at the moment Chartboost asks to display, before the ad has
			// been shown.
			notifyShowView();
			return true;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Logger.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
			Logger.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			Logger.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
			// Every load failure maps to AD_UNKONWN_ERROR, whatever the location.
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}

		@Override
		public void didDismissInterstitial(String location) {
			// Re-caching after dismissal prepares the next interstitial for the same location; any
			// exception is printed and swallowed, so the callback still logs.
			try {
				// Cache the location again
				Chartboost.sharedChartboost().cacheInterstitial(location);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
		}

		@Override
		public void didCloseInterstitial(String location) {
			Logger.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
		}

		@Override
		public void didClickInterstitial(String location) {
			Logger.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
		}

		@Override
		public void didShowInterstitial(String location) {
			Logger.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			Logger.i(TAG, "INTERSTITIAL shouldDisplayLoadingViewForMoreApps");
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			Logger.i(TAG, "INTERSTITIAL shouldRequestMoreApps");
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Logger.i(TAG, "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		@Override
		public void didFailToLoadMoreApps() {
			Logger.i(TAG, "MORE APPS REQUEST FAILED");
		}

		@Override
		public void didCacheMoreApps() {
			Logger.i(TAG, "MORE APPS CACHED");
		}

		@Override
		public void didDismissMoreApps() {
			Logger.i(TAG, "MORE APPS DISMISSED");
		}

		@Override
		public void didCloseMoreApps() {
			Logger.i(TAG, "MORE APPS CLOSED");
		}

		@Override
		public void didClickMoreApps() {
			Logger.i(TAG, "MORE APPS CLICKED");
		}

		@Override
		public void didShowMoreApps() {
			Logger.i(TAG, "MORE APPS SHOWED");
		}
	};

	/**
	 * Holds the shared Chartboost instance as its view; as an inner class it takes its context
	 * from the enclosing factory.
	 */
	class ChartboostAd extends Ad {

		public ChartboostAd(Object view, AdType adType) {
			super(view, SdkEnum.CHARTBOOST.getSdkCode(), adType, getContext());
		}

		@Override
		protected void showPopupAd() {
			Logger.i(TAG, "[showPopupAd] ChartboostAd show popup Ad,do nothing.", null);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			Logger.i(TAG, "[destroyPopupAd] ChartboostAd destroy popup Ad.", null);
			 Chartboost cb = Chartboost.sharedChartboost();
			 // onStop runs after the base destroy and again needs the context to be an Activity.
			 cb.onStop((Activity)getContext());
		}
	}
}
