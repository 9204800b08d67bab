/*
 * Creates MoPub interstitials only. generatePopupAd casts the context to Activity, so the factory
 * must be built with an Activity context or a ClassCastException follows. The interstitial loads
 * immediately, and the shared listener field reports a load as notifyShowView and a failure as
 * notifyBadView. MopubAd shows the interstitial after the base popup handling; on destroy it only
 * detaches the listener.
 */
package com.nordetix.rcad.third;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.MoPubInterstitial;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;

public class MopubFactory extends BaseAdFactory {

	String TAG = "MopubFactory";

	/**
	 * params is ignored.
	 */
	public MopubFactory(Context ctx, AdType adType, Object[] params) {
		super(ctx, adType);
	}

	@Override
	protected Ad generatePopupAd() {
		MoPubInterstitial interstitial = new MoPubInterstitial(
				(Activity) getContext(), getKey());
		interstitial.setListener(listener);
		interstitial.load();
		return new MopubAd(interstitial, adType);
	}

	class MopubAd extends Ad {
		public MopubAd(Object view, AdType adType) {
			super(view, SdkEnum.MOPUB.getSdkCode(), adType,MopubFactory.this.getContext());
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
			MoPubInterstitial interstitial = (MoPubInterstitial) view;
			interstitial.show();
		}

		@Override
		protected void destroyPopupAd() {
			MoPubInterstitial interstitial = (MoPubInterstitial) view;
			interstitial.setListener(null);
		}
		
	}

	/**
	 * A single listener instance is shared by every interstitial this factory creates.
	 */
	MoPubInterstitial.MoPubInterstitialListener listener = new MoPubInterstitial.MoPubInterstitialListener() {

		String TAG = "MoPubInterstitial";

		@Override
		public void OnInterstitialLoaded() {
			Logger.i(TAG, "Mopub Interstitial OnInterstitialLoaded", null);
			notifyShowView();
		}

		@Override
		public void OnInterstitialFailed() {
			Logger.i(TAG, "Mopub OnInterstitialFailed", null);
			// The callback carries no cause, so every failure is reported as AD_UNKONWN_ERROR.
			notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		}
	};

	private String getKey() {
		String key = null;
		try {
			String[] keys = SdkEnum.MOPUB.getKeys();
			key = keys[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get MOBFOX key Error!", e);
			throw new NordetixException(e);
		}
		return key;
	}
}
