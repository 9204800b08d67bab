/*
 * Adapts the Google AdMob SDK to the base ad factory. It builds banner and interstitial views,
 * loads them with the device location and turns SDK callbacks into the base class's notify calls.
 * Construction reads an optional debug flag and throws NordetixException when the manifest or
 * permission checks fail. Interstitials are capped per day through the "admob" shared preferences:
 * generatePopupAd reads the count and onPresentScreen writes it.
 */
package com.nordetix.rcad.third;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;

import com.google.ads.AdActivity;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.base.MetaHelper;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * AdMob 的广告平台Adapter。使用GoogleAdMob的SDK展示广告
 * 
 * */
public class AdMobFactory extends BaseAdFactory{
	/**
	 * Set from params[0]. It stays false when params is null or empty, or when its first element
	 * is not a non-null Boolean.
	 */
	boolean debug = false;
	String TAG = AdMobFactory.class.getSimpleName();
	
	public AdMobFactory(Context ctx,AdType adType, Object[] params) {
		super(ctx, adType);
		if(params!=null&&params.length>0){
			try{
				debug = (Boolean)params[0];
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		checkPermission();
	}

	/**
	 * Admob规定必须设置AdActivity,并声明INTERNET权限和ACCESS_NETWORK_STATE
	 */
	private void checkPermission() {
		// The manifest and permission checks run only when checkContext() returns true.
		boolean check = checkContext();
		if (check) {
			Context ctx = getContext();
			PackageManager pm = ctx.getPackageManager();
			Intent mainIntent = new Intent(ctx,AdActivity.class);
			// The explicit Intent resolves only if the host manifest declares AdActivity, so an
			// empty list means it is missing.
			List<ResolveInfo> returnList = pm.queryIntentActivities(mainIntent, 0);
			if (!(returnList.size() > 0)) {
				throw new NordetixException("You must declare 'com.google.ads.AdActivity' in manifest.xml file when integrate Admob!");
			}
			
			int i1 = ctx.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
			int i2 = ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
			boolean permissionGantted = (i1 == PackageManager.PERMISSION_GRANTED && i2 == PackageManager.PERMISSION_GRANTED);
			if (!permissionGantted) {
				throw new NordetixException("You must provide permission.INTERNET and permission.ACCESS_NETWORK_STATE when integrate Admob!");
			}
		}
	}

	@Override
	public Ad generateBannerAd() {
		Logger.d(this.getClass().getSimpleName(), "AdMobFactory generateBannerAd ", null);
		// The context must be an Activity, or this cast throws. The listener is attached before
		// loadAd so that the first callback reaches this factory.
		AdView admobAdView = new AdView((Activity) getContext(),AdSize.BANNER, getKey(AdType.BANNER));
		AdRequest request = new AdRequest();
		admobAdView.setAdListener(new AdMobListener());
		Location location = MetaHelper.getLocation(getContext());
		request.setLocation(location);
		admobAdView.loadAd(request);
		return new AdMobAd(admobAdView, adType);
	}

	@Override
	public Ad generatePopupAd() {
		//当天展示次数达到上限时不再请求插屏
		
		SharedPreferences share = getContext().getSharedPreferences("admob", Context.MODE_PRIVATE);
		String date = share.getString("showDate", "");
		int times = share.getInt("showTimes", 0);
		int maxTimes =  share.getInt("showMaxTimes", 5);
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = simpleDate.format(Utils.getTime());
		// times > maxTimes-1 means times >= maxTimes. With the default cap of 5, today's date with
		// showTimes 5 gives 5 > 4, so no interstitial is requested and null is returned; showTimes
		// 4 still requests one. A stored date other than today ignores the old count.
		if(nowDate.equals(date)&&times > maxTimes-1){
			destroy();
			return null;
		}else{
			InterstitialAd interAd = new InterstitialAd((Activity) getContext(),getKey(AdType.FULLSCREEN));
			interAd.setAdListener(new AdMobListener());
			AdRequest request = new AdRequest();
			Location location = MetaHelper.getLocation(getContext());
			request.setLocation(location);
			interAd.loadAd(request);
			return new AdMobAd(interAd, adType);
		}

	}

	/**
	 * keys[0] is the banner unit and keys[1] is used for both popup and fullscreen. Any other type
	 * returns null. A missing key array or index is wrapped in NordetixException.
	 */
	private String getKey(AdType adType) {
		String rt = null;
		try {
			String[] keys = SdkEnum.ADMOB.getKeys();
			if (adType == AdType.BANNER) {
				rt = keys[0];
			} else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
				rt = keys[1];
			}
			return rt;
		} catch (Exception e) {
			Logger.e(TAG, "Get Admob key Error!", e);
			throw new NordetixException(e);
		}
	}

	/**
	 * Banner and interstitial views share this listener; each callback forwards to the factory's
	 * notify methods.
	 */
	class AdMobListener implements AdListener {
		@Override
		public void onDismissScreen(com.google.ads.Ad ad) {
			Logger.d(TAG, "onDismissScreen ",null);
		}

		@Override
		public void onFailedToReceiveAd(com.google.ads.Ad ad, AdRequest.ErrorCode error) {
			Logger.e(TAG, "onFailedToReceiveAd ErrorCode:"+error,null);
			// The request is counted before the failure is reported, just as onReceiveAd counts it
			// before checking readiness.
			notifyRequestAd();
			notifyBadView(parseErrorCode(error));
		}

		/**
		 * Only NO_FILL and NETWORK_ERROR get their own codes; every other SDK error becomes
		 * AD_INTERNAL_ERROR.
		 */
		private ErrorCode parseErrorCode(AdRequest.ErrorCode error){
			ErrorCode rcpErrorCode = null;
			switch (error) {
			case NO_FILL:
				rcpErrorCode = ErrorCode.AD_NO_FILL;
				break;
			case NETWORK_ERROR:
				rcpErrorCode = ErrorCode.AD_NETWORK_ERROR;
				break;
			default:
				rcpErrorCode = ErrorCode.AD_INTERNAL_ERROR;
			}
			return rcpErrorCode;
		}
		@Override
		public void onLeaveApplication(com.google.ads.Ad ad) {
			Logger.d(TAG, "onLeaveApplication ",null);
			// Leaving the application is the only event this listener reports as a click.
			notifyClicked();
		}

		@Override
		public void onPresentScreen(com.google.ads.Ad ad) {
			Logger.d(TAG, "onPresentScreen ",null);
			notifyDisplayOnScreen();
			/**
			 * 保存admob插屏展示次数
			 */
			if (adType == AdType.FULLSCREEN || adType == AdType.POPUP){
				SharedPreferences share = getContext().getSharedPreferences("admob", Context.MODE_PRIVATE);
				int time = share.getInt("showTimes", 0);
				String date = share.getString("showDate", "");
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
				String nowDate = simpleDate.format(Utils.getTime());
				SharedPreferences.Editor editor = share.edit();
				// On the same date the stored count goes up by one. A new day overwrites showDate
				// and restarts the count at 1, so an earlier date with showTimes 5 becomes today
				// with 1. commit writes before returning, so the next generatePopupAd call sees
				// the new count.
				if(nowDate.equals(date)){
					editor.putInt("showTimes", time+1);
				}else{
					editor.putString("showDate", nowDate);
					editor.putInt("showTimes", 1);
				}
				editor.commit();
			}

		}

		@Override
		public void onReceiveAd(com.google.ads.Ad ad) {
			notifyRequestAd();
			Logger.d(TAG, "onReceiveAd ",null);
			/**
			 * 当isReady为false，说明广告填充失败
			 */
			if (ad.isReady())
				notifyShowView();
			else
				notifyBadView(ErrorCode.AD_NO_FILL);

		}

	}

	/**
	 * Ties the loaded SDK view to the ADMOB SDK code. The popup methods cast view to
	 * InterstitialAd and destroyBannerAd casts it to AdView, so each relies on the view matching
	 * the ad type.
	 */
	class AdMobAd extends Ad {

		public AdMobAd(Object view, AdType adType) {
			super(view, SdkEnum.ADMOB.getSdkCode(), adType, AdMobFactory.this.getContext());
		}

		@Override
		protected void showBannerAd() {
			Logger.i(AdMobFactory.this.TAG, "[showBannerAd] AdMobAd show banner Ad",null);
		}

		@Override
		protected void showPopupAd() {
			Logger.i(AdMobFactory.this.TAG, "[showPopupAd] AdMobAd show popup Ad",null);
			InterstitialAd interAd = (InterstitialAd) view;
			interAd.show();
		}

		@Override
		protected void destroyBannerAd() {
			super.destroyBannerAd();
			AdView admobAdView = ((AdView) view);
			// Clearing the listener stops later SDK callbacks from reaching the factory after
			// destroy.
			admobAdView.setAdListener(null);
		}

		@Override
		protected void destroyPopupAd() {
			super.destroyPopupAd();
			InterstitialAd interAd = (InterstitialAd) view;
			interAd.setAdListener(null);
		}

	}

}
