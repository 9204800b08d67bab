/*
 * Adapts the Adlantis SDK to the base ad factory, for banners only. generateBannerAd builds an
 * AdlantisView with the publisher ID, registers this factory as its request listener and sizes the
 * view to full width by 50 dp. The callbacks report success or failure to the base class. Both a
 * failed request and destroy detach the listener from the view.
 */
package com.nordetix.rcad.third;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;

import jp.adlantis.android.AdRequestListener;
import jp.adlantis.android.AdRequestNotifier;
import jp.adlantis.android.AdlantisView;

/**
 * Adlantis 的广告平台Adapter。使用Adlantis的SDK展示广告
 * 
 * */
public class AdlantisFactory extends BaseAdFactory implements AdRequestListener {
	private boolean debug;
	
	static final String TAG = "AdlantisAdapter";
	
	public AdlantisFactory(Context ctx,AdType adType,Object[] params) {
		// params is not read.
		super(ctx, adType);
	}
		
	/**
	 * The publisher ID is keys[0]. Any failure to read it is rethrown as NordetixException,
	 * which aborts banner creation.
	 */
	private String getPubisherId(){
		try{
			String rt;
			String[] keys = SdkEnum.ADLANTIS.getKeys();
			rt = keys[0];
			if(debug)
				Logger.i(TAG, "ADLANTIS key:"+rt,null);
			return rt;
		}catch(Exception e){
			Logger.d(TAG, "Get ADLANTIS Error!", e);
			throw new NordetixException(e);
		}
	}
		
	@Override
	protected Ad generateBannerAd() {
		AdlantisView ad = new AdlantisView(getContext());
		
		ad.setPublisherID(getPubisherId());
		ad.addRequestListener(this);
		// set banner  layout
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding. Density 0.75 gives 37.5, and adding 0.5 makes
		// 38.0, so the height is 38 pixels; density 2.0 gives 100.
		int heightPixel = (int) (50 * scale + 0.5f);
		RelativeLayout.LayoutParams params = new RelativeLayout.
				LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, heightPixel);
		ad.setLayoutParams(params);
		
		return new AdlantisAd(ad,adType);
	}
	
	/**
	 * AdRequestListener
	 */
	@Override
	public void onTouchAd(AdRequestNotifier arg0) {
		Log.d("AdRequestListener", "onTouchAd");
	}

	@Override
	public void onReceiveAd(AdRequestNotifier arg0) {
		Log.d("AdRequestListener", "onReceiveAd");
		notifyShowView();
	}

	@Override
	public void onFailedToReceiveAd(AdRequestNotifier arg0) {
		Log.d("AdRequestListener", "onFailedToReceiveAd");
		// The error is reported first, and then the listener is detached from the view of
		// getCurrentAd(). If there is no current ad, or its view is not an AdlantisView, the
		// exception is only printed.
		notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
		try {
			Ad current = getCurrentAd();
			AdlantisView ad =(AdlantisView) current.getView();
			ad.removeRequestListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class AdlantisAd extends Ad{

		public AdlantisAd(Object view,AdType adType) {
			super(view, SdkEnum.ADLANTIS.getSdkCode(),adType,AdlantisFactory.this.getContext());
		}

		@Override
		protected void showBannerAd() {
			Logger.i(AdlantisFactory.TAG, "[showBannerAd] AdlantisAd show banner Ad",null);
		}

		@Override
		protected void destroyBannerAd() {
			super.destroyBannerAd();
			AdlantisView ad = ((AdlantisView)view);
			// Detaches the listener that generateBannerAd registered, so no callback reaches the
			// factory after destroy.
			ad.removeRequestListener(AdlantisFactory.this);
			Logger.i(AdlantisFactory.TAG, "[destroyBannerAd] AdlantisAd destroy banner Ad",null);
		}
		
	}

}
