/*
 * Fetches full-screen Flurry ads for the shared ad framework. generatePopupAd applies a per-day
 * show cap from the flurry preference file. It then starts a Flurry session with the app key,
 * initialises ads, registers a FlurryListener and asks Flurry to fetch into the ad space. The
 * listener reports the first of receive, close or click once through notifyShowView, and reports
 * fetch failure through notifyBadView. The returned FlurryAd displays the ad for the same ad space
 * when the framework calls showPopupAd.
 */
package com.nordetix.rcad.third;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAgent;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;

public class FlurryFactory extends BaseAdFactory {
	final String TAG = "FlurryFactory";
	boolean debug = false;

	public FlurryFactory(Context ctx, AdType adType, Object[] params) {
		super(ctx, adType);
		// Here a single parameter is enough to set debug; a non-Boolean value is printed and
		// ignored.
		if (params != null && params.length > 0) {
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected Ad generatePopupAd() {
		SharedPreferences share = getContext().getSharedPreferences(
				"flurry", Context.MODE_PRIVATE);
		String date = share.getString("showDate", "");
		int times = share.getInt("showTimes", 0);
		int maxTimes = share.getInt("showMaxTimes", 5);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = simpleDate.format(Utils.getTime());
		// The cap applies only on the stored day: with the default limit 5, a stored count of 5
		// ends the request because 5 > 4, and the factory destroys itself and returns null.
		if(nowDate.equals(date)  && times > maxTimes - 1){
			destroy();
			return null;
		}
		
		String adSpace = getAdSpace();
		// The session starts before initializeAds and getAd, using index 0 of the Flurry key
		// array; the ad space comes from index 1.
		FlurryAgent.onStartSession(getContext(), getAppKey());
		//init ad SDK
		FlurryAgent.initializeAds(getContext());
		// drawAdView
		 FrameLayout container = new FrameLayout(getContext());

		// setup listener
		FlurryAgent.setAdListener(new FlurryListener());


		// The listener is registered before this fetch so its callbacks arrive. The ad is fetched
		// into the new FrameLayout with FULLSCREEN size, and 10000 is passed as the last argument.
		FlurryAgent.getAd(getContext(), adSpace, container,
				FlurryAdSize.FULLSCREEN, 10000);

		// The returned FlurryAd carries no view and uses the two-argument constructor, so its
		// container field is left unset.
		return new FlurryAd(null, adType);
	}

	/**
	 * Index 0 of the Flurry key array; any failure, including a missing entry, is logged and
	 * rethrown as NordetixException.
	 */
	private String getAppKey() {
		try {
			String[] k = SdkEnum.FLURRY.getKeys();
			return k[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get Flurry key Error!", e);
			throw new NordetixException(e);
		}
	}

	/**
	 * Index 1 of the same array; it is read at fetch time and read again on each showPopupAd.
	 */
	private String getAdSpace() {
		try {
			String[] k = SdkEnum.FLURRY.getKeys();
			return k[1];
		} catch (Exception e) {
			Logger.e(TAG, "Get Flurry key Error!", e);
			throw new NordetixException(e);
		}
	}

	class FlurryAd extends Ad {
		private ViewGroup container;
		
		public FlurryAd(Object view, AdType adType, ViewGroup container) {
			super(view, SdkEnum.FLURRY.getSdkCode(), adType, getContext());
			this.container = container;
		}
		
		public FlurryAd(Object view, AdType adType) {
			super(view, SdkEnum.FLURRY.getSdkCode(), adType, getContext());
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
			// Displays the ad for the same ad space after the base show logic runs.
			FlurryAgent.displayAd(getContext(), getAdSpace(), container);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
		}
	}

	/**
	 * A new listener is registered on every generatePopupAd, so the show flag limits
	 * notifyShowView to once per fetch.
	 */
	class FlurryListener implements FlurryAdListener {
		private boolean show ;
		@Override
		public void spaceDidReceiveAd(String adSpace) {
			Logger.d(TAG, "spaceDidReceiveAd " + adSpace, null);
			// The fetched ad is shown by showPopupAd once the host is told it arrived.
			if (!show) {
				notifyShowView();
				show = true;
			}
		}

		@Override
		public void spaceDidFailToReceiveAd(String adSpace) {
			Logger.d(TAG, "spaceDidFailToReceiveAd " + adSpace, null);
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}

		@Override
		public boolean shouldDisplayAd(String arg0, FlurryAdType arg1) {
			Logger.d(TAG, "shouldDisplayAd " + arg0, null);
			// Answers false for every space and ad type.
			return false;
		}

		@Override
		public void onRenderFailed(String arg0) {
			Logger.d(TAG, "onRenderFailed " + arg0, null);
		}

		@Override
		public void onApplicationExit(String arg0) {
			Logger.d(TAG, "onApplicationExit " + arg0, null);
		}

		@Override
		public void onAdOpened(String arg0) {
			Logger.d(TAG, "onAdOpened " + arg0, null);
		}

		@Override
		public void onAdClosed(String arg0) {
			Logger.d(TAG, "onAdClosed " + arg0, null);
			// The show flag makes sure notifyShowView fires at most once per listener, whichever of
			// receive, close or click comes first.
			if (!show) {
				notifyShowView();
				show = true;
			}
		}

		@Override
		public void onAdClicked(String arg0) {
			Logger.d(TAG, "onAdClicked " + arg0, null);
			if (!show) {
				notifyShowView();
				show = true;
			}
			// A click is always reported, after the show is reported first if no earlier callback
			// did so.
			notifyAdClick();
		}

	}
}
