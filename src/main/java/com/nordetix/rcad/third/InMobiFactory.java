/*
 * Builds InMobi banner and interstitial ads for the shared ad framework. Banners use an IMAdView
 * with refresh disabled and a BannerAdListener. Interstitials use an IMAdInterstitial with an
 * InterstitialListener; they are loaded first and shown when the framework calls showPopupAd, and
 * are created only outside the per-day cap kept in the inmobi preference file. Both listeners
 * report success through notifyShowView and failure through notifyBadView. InMobiAd wraps the SDK
 * object and casts it back to the type that matches each show, destroy or stop call.
 */
package com.nordetix.rcad.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;

public class InMobiFactory extends BaseAdFactory {
	boolean debug = false;
	String TAG = "InMobiFactory";

	public InMobiFactory(Context ctx, AdType adType, Object[] params) {
		super(ctx, adType);
		// Debug is read from the first parameter only when at least two parameters are passed; a
		// non-Boolean value is printed and ignored.
		if (params != null && params.length > 1) {
			try {
				debug = (Boolean) params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public Ad generateBannerAd() {
		// The context must be an Activity. The banner key comes from index 0 of the InMobi key
		// array, and 15 is passed to the SDK as given.
		IMAdView inmobiAdview = new IMAdView((Activity) getContext(), 15,
				getKey(AdType.BANNER));
		inmobiAdview.setRefreshInterval(-1); // Disable refresh
		IMAdRequest request = new IMAdRequest();
		// Requests are sent with test mode off.
		request.setTestMode(false);
		inmobiAdview.setIMAdRequest(request);
		inmobiAdview.setIMAdListener(new BannerAdListener());
		// loadNewAd starts the request, and BannerAdListener reports its outcome to the host.
		inmobiAdview.loadNewAd();
		return new InMobiAd(inmobiAdview, adType);
	}

	@Override
	protected Ad generatePopupAd() {
		SharedPreferences share = getContext().getSharedPreferences(
				"inmobi", Context.MODE_PRIVATE);
		String date = share.getString("showDate", "");
		int times = share.getInt("showTimes", 0);
		int maxTimes = share.getInt("showMaxTimes", 5);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = simpleDate.format(Utils.getTime());
		// The cap applies only on the stored day. With the default limit 5, a count of 5 gives 5 >
		// 4, so the factory destroys itself and returns null; a count of 4 or a different date
		// lets the load go on.
		if (nowDate.equals(date) && times > maxTimes - 1) {
			destroy();
			return null;
		}
		
		// The interstitial always uses the FULLSCREEN key at index 1, whatever type this factory
		// was created for.
		IMAdInterstitial interstitial = new IMAdInterstitial(
				(Activity) getContext(), getKey(AdType.FULLSCREEN));
		interstitial.setIMAdInterstitialListener(new InterstitialListener());
		interstitial.loadNewAd();
		return new InMobiAd(interstitial, adType);
	}

	/**
	 * BANNER maps to index 0, and POPUP and FULLSCREEN map to index 1; any other type returns
	 * null. Errors while reading the keys are logged and rethrown as NordetixException.
	 */
	private String getKey(AdType adType) {
		String key = null;
		try {
			String[] k = SdkEnum.INMOBI.getKeys();
			if (adType == AdType.BANNER)
				key = k[0];
			else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN)
				key = k[1];
			return key;
		} catch (Exception e) {
			Logger.e(TAG, "Get Inmobi key Error!", e);
			throw new NordetixException(e);
		}
	}

	/**
	 * Each override casts view to the SDK type of its ad kind, so banner methods need an IMAdView
	 * and popup methods need an IMAdInterstitial.
	 */
	class InMobiAd extends Ad {

		public InMobiAd(Object view, AdType adType) {
			super(view, SdkEnum.INMOBI.getSdkCode(), adType, getContext());
		}

		@Override
		public void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void showPopupAd() {
			// Shows the interstitial loaded in generatePopupAd, after the base show logic runs.
			super.showPopupAd();
			((IMAdInterstitial) view).show();
		}

		@Override
		protected void destroyBannerAd() {
			// Stopping the load and dropping the listener keeps a pending banner request from
			// reporting to this factory after destruction.
			Logger.i(TAG, "destroy banner Ad", null);
			// to stop banner loading
			((IMAdView) view).stopLoading();
			// to release listener
			((IMAdView) view).setIMAdListener(null);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			Logger.i(TAG, "destroy popup Ad", null);
			((IMAdInterstitial) view).stopLoading();
			((IMAdInterstitial) view).setIMAdInterstitialListener(null);
		}

		@Override
		protected void stopRefreshingBannerAd() {
			super.stopRefreshingBannerAd();
			((IMAdView) view).stopLoading();
		}
	}

	/**
	 * Every InMobi error code becomes AD_NETWORK_ERROR; the argument is never read.
	 */
	private ErrorCode parseErrorCode(IMAdRequest.ErrorCode code) {
		return ErrorCode.AD_NETWORK_ERROR;
	}

	private class BannerAdListener implements IMAdListener {

		public void onShowAdScreen(IMAdView adView) {
		}

		public void onDismissAdScreen(IMAdView adView) {
		}

		public void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode) {
			Logger.d("InMobiAndroidSDK_3.6.1",
					"InMobiAd onAdRequestFailed, adView: " + adView
							+ " ,errorCode: " + errorCode, null);
			notifyBadView(parseErrorCode(errorCode));
		}

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			Logger.d("InMobiAndroidSDK_3.6.1", "InMobiAd onAdRequestCompleted, adView: " + adView, null);
			notifyShowView();
		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
		}
	}

	private class InterstitialListener implements IMAdInterstitialListener {

		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
		}

		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
		}

		public void onAdRequestFailed(IMAdInterstitial adInterstitial,
				IMAdRequest.ErrorCode errorCode) {
			Logger.d("InMobiAndroidSDK_3.6.1",
					"InMobiAd onAdRequestFailed, adInterstitial: "
							+ adInterstitial + " ,errorCode: " + errorCode,
					null);
			notifyBadView(parseErrorCode(errorCode));
		}

		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Logger.d("InMobiAndroidSDK_3.6.1",
					"InMobiAd onAdRequestLoaded, adInterstitial: "
							+ adInterstitial, null);
			// A loaded callback is not enough on its own: only a READY interstitial is reported as
			// shown, and any other state counts as AD_NO_FILL.
			if (adInterstitial.getState() == IMAdInterstitial.State.READY) {
				notifyShowView();
			} else {
				notifyBadView(ErrorCode.AD_NO_FILL);
			}
		}

		public void onLeaveApplication(IMAdInterstitial adInterstitial) {
		}
	}
}
