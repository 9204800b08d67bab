/*
 * Creates MobFox banner ads only. generateBannerAd builds an AdView against the MobFox request
 * endpoint using the first MOBFOX key and attaches a MobfoxListener. Load success and no-ad
 * callbacks are forwarded to notifyShowView and notifyBadView; the other callbacks only log. On
 * destroy, MobfoxAd detaches the listener and releases the view.
 */
package com.nordetix.rcad.third;

import android.content.Context;

import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;

public class MobfoxFactory extends BaseAdFactory {
	boolean debug = false;
	final static String TAG="MobfoxFactory";

	public MobfoxFactory(Context ctx, AdType adType, Object[] param) {
		super(ctx,adType);
		// debug is set only when param has at least two elements. A bad param[0] is caught and
		// printed, leaving debug false.
		if(param!=null&&param.length>1){
			try{
				debug = (Boolean) param[0];
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public Ad generateBannerAd(){
		Logger.d(TAG, "MobfoxFactory generateBannerAd ",null);
		// getKey is evaluated before the AdView constructor runs, so a missing key throws
		// NordetixException before any view exists.
		AdView adView = new AdView(getContext(), "http://my.mobfox.com/request.php", getKey(), true,
				true);
		adView.setAdListener(new MobfoxListener());
		// The Ad is always tagged BANNER, whatever adType the factory was built with.
		return new MobfoxAd(adView, AdType.BANNER);
	}
	
	/**
	 * @ClassName: MobfoxAd
	 */
	class MobfoxAd extends Ad{
		public MobfoxAd(Object view, AdType adType) {
			super(view, SdkEnum.MOBFOX.getSdkCode(), adType,MobfoxFactory.this.getContext());
		}

		@Override
		protected void destroyBannerAd() {
			Logger.d(MobfoxFactory.TAG, "MobfoxFactory generateBannerAd ",null);
			// The listener is cleared before release(), so no callback reaches this factory while
			// the view is being freed.
			super.destroyBannerAd();
			((AdView)view).setAdListener(null);
			((AdView)view).release();
		}
	}

	class MobfoxListener implements AdListener{

		@Override
		public void adClicked() {
			Logger.i(TAG, "MobfoxListener adClicked", null);
		}

		@Override
		public void adClosed(com.adsdk.sdk.Ad paramAd, boolean paramBoolean) {
			Logger.i(TAG, "MobfoxListener adClosed", null);
		}

		@Override
		public void adLoadSucceeded(com.adsdk.sdk.Ad paramAd) {
			Logger.i(TAG, "MobfoxListener adLoadSucceeded", null);
			notifyShowView();
		}

		@Override
		public void adShown(com.adsdk.sdk.Ad paramAd, boolean paramBoolean) {
			Logger.i(TAG, "MobfoxListener adShown", null);
		}

		@Override
		public void noAdFound() {
			Logger.i(TAG, "MobfoxListener noAdFound", null);
			// A missing ad is reported as AD_NO_FILL.
			notifyBadView(ErrorCode.AD_NO_FILL);
		} 
		
	}
	
	/**
	 * Throws NordetixException when the MOBFOX keys are missing or empty.
	 */
	private String getKey() {
		String key = null;
		try {
			String[] keys = SdkEnum.MOBFOX.getKeys();
			key = keys[0];
		} catch (Exception e) {
			Logger.e(TAG, "Get MOBFOX key Error!", e);
			throw new NordetixException(e);
		}
		return key;
	}
}
