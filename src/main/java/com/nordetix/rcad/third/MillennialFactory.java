/*
 * Builds Millennial Media banner and interstitial ads and wraps each SDK object in the inner MMAd,
 * which is bound to this factory's context. The constructor checks the manifest for MMActivity and
 * throws if it is not declared. A banner is a full-width MMAdView, 60 dip tall, whose request
 * starts at once; its shared MMListener turns SDK callbacks into notifyShowView or notifyBadView.
 * An interstitial first passes a per-day display cap read from the "mmedia" preferences, then is
 * fetched and displayed from its own callback. The apid for each request comes from getKey, which
 * picks index 0 or 1 of the MMEDIA keys by ad type.
 */
package com.nordetix.rcad.third;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.millennialmedia.android.MMActivity;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MillennialFactory extends BaseAdFactory {

	boolean debug = false;
	String TAG = "MillennialFactory";
	
	public MillennialFactory(Context ctx, AdType adType, Object[] param) {
		super(ctx, adType);
		// The flag is read only when param has at least two elements, so a one-element array
		// leaves it false. A null or non-Boolean param[0] throws while unboxing or casting; that
		// exception is caught and printed, and the flag stays false.
		if (param != null && param.length > 1) {
			try {
				debug = (Boolean) param[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs last, so a missing MMActivity declaration makes the constructor itself throw
		// NordetixException.
		checkPermission();
	}
	
	/**
	 * 检测清单中是否声明了 com.millennialmedia.android.MMActivity
	 */
	private void checkPermission(){
		// When checkContext returns false, the manifest check is skipped entirely and no exception
		// is thrown.
		boolean checkContext = checkContext();
		if(checkContext){
			Context context = getContext();
			PackageManager pm = context.getPackageManager();
			Intent mainIntent = new Intent(context, MMActivity.class);
			// An explicit-component intent resolves only if MMActivity is declared, so an empty
			// list means the declaration is missing.
			List<ResolveInfo> returnList = pm.queryIntentActivities(mainIntent, 0);
			if(returnList.size() <= 0){
				throw new NordetixException("You must declare 'com.millennialmedia.android.MMActivity' in manifest.xml file when integrate Aillennial!");
			}
		}
	}
	
	@Override
	public Ad generateBannerAd() {
		// convert 60 dip to px
		float density = getContext().getResources().getDisplayMetrics().density;
		// The cast truncates the result: density 2.0 gives 120 px, and density 1.5 gives 90 px.
		int height = (int)(60 * density);
		MMAdView mmAdview = new MMAdView(getContext());
		mmAdview.setApid(getKey(AdType.BANNER));
		
		MMRequest request = new MMRequest();
		mmAdview.setMMRequest(request);

		mmAdview.setListener(new MMListener());
		mmAdview.setId(MMSDK.getDefaultAdId());
		// The request starts here, before the view is attached anywhere. The listener must already
		// be set by this point, so that the completion or failure reaches MMListener.
		mmAdview.getAd();
		mmAdview.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height));
		// The Ad is tagged with the factory's adType, not a fixed BANNER value.
		return new MMAd(mmAdview, adType);
	}

	@Override
	public Ad generatePopupAd() {
		//时间戳，最大显示次数
		SharedPreferences share = getContext().getSharedPreferences("mmedia", Context.MODE_PRIVATE);
		// Nothing in this class writes "showDate", "showTimes" or "showMaxTimes"; it only reads
		// them. With no stored values the date is empty and the cap cannot trigger.
		String date = share.getString("showDate", "");
		
		int times = share.getInt("showTimes", 0);
		int sdkMaxTimes = 5;
		int maxTimes = share.getInt("showMaxTimes",sdkMaxTimes);
		
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		// The cap applies only when the stored date equals today. The test times>(maxTimes-1) is
		// the same as times >= maxTimes: with the default of 5, showTimes 5 blocks the ad and
		// showTimes 4 lets it through.
		String nowDate = simpleDate.format(Utils.getTime());
		
		//当天显示次数已达上限
		if(nowDate.equals(date) && times>(maxTimes-1)){
			// The factory is torn down and the caller gets null instead of an Ad.
			destroy();
			return null;
		}
		
		Logger.d(this.getClass().getSimpleName(), "MillennialFactory generatePopupAd ",null);
		
		final MMInterstitial interstitial = new MMInterstitial(getContext());
		MMRequest request = new MMRequest();
		interstitial.setMMRequest(request);
		// getKey maps FULLSCREEN to key index 1, the same key that POPUP uses.
		interstitial.setApid(getKey(AdType.FULLSCREEN));
		interstitial.setListener(new RequestListener() {
			
			@Override
			public void requestFailed(com.millennialmedia.android.MMAd paramMMAd,
					MMException paramMMException) {
				notifyBadView(ErrorCode.AD_NO_FILL);
			}
			
			@Override
			public void requestCompleted(com.millennialmedia.android.MMAd paramMMAd) {
				// The interstitial is shown here, as soon as the fetch completes. If display()
				// returns false, this is reported as no fill, the same as a failed request.
				if(interstitial.display()){
					notifyShowView();
				}else{
					notifyBadView(ErrorCode.AD_NO_FILL);
				}
			}
			
			@Override
			public void MMAdRequestIsCaching(com.millennialmedia.android.MMAd paramMMAd) {
			}
			
			@Override
			public void MMAdOverlayLaunched(com.millennialmedia.android.MMAd paramMMAd) {
			}
		});
		// The fetch is asynchronous, so the MMAd is returned before any result arrives.
		interstitial.fetch();
		return new MMAd(interstitial, adType);
	}

	class MMAd extends Ad {
		public MMAd(Object view, AdType adType) {
			super(view, SdkEnum.MMEDIA.getSdkCode(), adType,MillennialFactory.this.getContext());
		}

		@Override
		protected void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
			Logger.i(MillennialFactory.this.TAG,"showPopupAd MMA display", null);
		}

		@Override
		protected void destroyBannerAd() {
			// The listener is cleared after the base cleanup, so later SDK callbacks no longer
			// reach this factory.
			super.destroyBannerAd();
			((MMAdView) view).setListener(null);
		}
	}

	/**
	 * Shared by banner views. Only completion and failure affect the ad's state; the other two
	 * callbacks only print.
	 */
	class MMListener implements RequestListener {

		@Override
		public void MMAdOverlayLaunched(
				com.millennialmedia.android.MMAd paramMMAd) {
			System.out.println("------MMAdOverlayLaunched-----");
		}

		@Override
		public void MMAdRequestIsCaching(
				com.millennialmedia.android.MMAd paramMMAd) {
			System.out.println("------MMAdRequestIsCaching-----");
		}

		@Override
		public void requestCompleted(com.millennialmedia.android.MMAd paramMMAd) {
			notifyShowView();
		}

		@Override
		public void requestFailed(com.millennialmedia.android.MMAd paramMMAd,
				MMException paramMMException) {
			// The SDK error code and message go to stdout only. Every failure is reported as
			// AD_NO_FILL, whatever its cause.
			System.out.println("code-->" + paramMMException.getCode() + " "
					+ paramMMException.getMessage());
			notifyBadView(ErrorCode.AD_NO_FILL);
		}

	}

	/**
	 * Key index 0 is the banner id and index 1 the interstitial id for both POPUP and FULLSCREEN;
	 * any other type returns null. A short or missing key array is rethrown as
	 * NordetixException.
	 */
	private String getKey(AdType adType) {
		String key = null;
		try {
			String[] keys = SdkEnum.MMEDIA.getKeys();
			if (adType == AdType.BANNER) {
				key = keys[0];
			} else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
				key = keys[1];
			}
		} catch (Exception e) {
			Logger.e(TAG, "Get MILLENNIAL key Error!", e);
			throw new NordetixException(e);
		}
		return key;
	}
	
}
