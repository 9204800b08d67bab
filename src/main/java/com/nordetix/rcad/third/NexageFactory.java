/*
 * Sets up Nexage banner and interstitial objects. Both generate methods return null, so callers
 * get no Ad from this factory. All of the banner listener's callbacks are empty. The interstitial
 * is kept in a field so that its receive callback can display it.
 */
package com.nordetix.rcad.third;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.nexage.android.NexageAdView;
import com.nexage.android.NexageAdViewListener;
import com.nexage.android.NexageInterstitial;
import com.nexage.android.NexageInterstitialListener;
import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.constants.AdType;

public class NexageFactory extends BaseAdFactory {
	boolean debug = false;
	private static String TAG = "NexageFactory";
	private NexageInterstitial interstitial = null;
	
	public NexageFactory(Context ctx, AdType adType, Object[] param) {
		super(ctx, adType);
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
		NexageAdView adView = new NexageAdView("footer", getContext());
		adView.setRefreshInterval(0);
		adView.setBackgroundColor(Color.BLACK);
		adView.setListener(new NexageAdViewListener() {

			@Override
			public void onReceiveAd(NexageAdView arg0) {
				
			}

			@Override
			public void onPresentScreen(NexageAdView arg0) {
				
			}

			@Override
			public void onHide(NexageAdView arg0) {
				
			}

			@Override
			public void onFailedToReceiveAd(NexageAdView arg0) {
				
			}

			@Override
			public void onDismissScreen(NexageAdView arg0) {
				
			}
		});
		// The configured view is not kept or returned, and the caller receives null.
		return null;
		
	}
	
	@Override
	public Ad generatePopupAd(){
		// The context is cast to Activity, so a non-Activity context throws ClassCastException.
		interstitial = new NexageInterstitial("static_int", (Activity)getContext(), new NexageInterstitialListener() {
			
			@Override
			public void onInterstitialReceived(NexageInterstitial arg0) {
				// This uses the field rather than arg0. The field is assigned only after the
				// constructor returns, so a callback that arrives before then would find it null.
				// A later generatePopupAd call replaces the field, so a pending callback would
				// then display the newer interstitial.
				interstitial.display();
			}
			
			@Override
			public void onInterstitialFailedToReceive(NexageInterstitial arg0) {
			}
			
			@Override
			public void onInterstitialDisplay(NexageInterstitial arg0) {
			}
			
			@Override
			public void onInterstitialDismiss(NexageInterstitial arg0) {
				
			}
		});
		return null;
	}
}
