/*
 * Builds this framework's own banner, popup, full-screen and icon views, each given the first
 * ADLAYOUT key, the shared listener and the app label, and wraps each one in NordetixAd. Popup and
 * full-screen requests pass a per-day display cap read from the "adlayout" preferences. The
 * listener turns view callbacks into notifyShowView or notifyBadView, using parse to map a
 * NordetixError to an ErrorCode. NordetixAd's destroy methods detach the listener before
 * destroying the view.
 */
package com.nordetix.rcad.third;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.BaseView;
import com.nordetix.rcad.view.NordetixBannerView;
import com.nordetix.rcad.view.NordetixError;
import com.nordetix.rcad.view.NordetixFullScreenView;
import com.nordetix.rcad.view.NordetixIconView;
import com.nordetix.rcad.view.NordetixPopupView;
import com.nordetix.rcad.view.callback.NordetixAdviewListener;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;

public class NordetixAdviewFactory extends BaseAdFactory{
	static final String TAG = "NordetixAdviewFactory";
	/**
	 * Passed unchanged to every view this factory builds. It stays empty unless the constructor
	 * params supply it.
	 */
	private String label = "";	//应用标签
	private boolean debug = false;
	
	public NordetixAdviewFactory(Context ctx, AdType adType,
			Object[] param) {
		super(ctx, adType);
		// Both values are read only when param has at least two elements. If the cast of param[0]
		// fails, param[1] is never read and debug stays false. If only param[1] fails, label has
		// already been set.
		if(param!=null&&param.length>1){
			try{
				label = (String)param[0];
				debug = (Boolean) param[1];
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected Ad generateBannerAd(){
		NordetixBannerView bannerView = new NordetixBannerView(getContext(), getKey(), listener,label);
		// Logging in the view follows the debug flag from the constructor params.
		bannerView.setIsLogger(debug);
		return new NordetixAd(bannerView, adType);
	}

	@Override
	protected Ad generatePopupAd() {
		//时间戳，最大显示次数
		SharedPreferences share = getContext().getSharedPreferences("adlayout", Context.MODE_PRIVATE);
		// This class only reads these keys and never writes them, so with no stored values the cap
		// cannot trigger.
		String date = share.getString("showDate", "");
		
		int times = share.getInt("showTimes", 0);
		int sdkMaxTimes = 5;
		// The cap is the same as in the Millennial factory: on today's date, showTimes >=
		// showMaxTimes (default 5) blocks the ad. For example, 5 >= 5 blocks it.
		int maxTimes = share.getInt("showMaxTimes",sdkMaxTimes);
		
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
		String nowDate = simpleDate.format(Utils.getTime());
		
		//当天显示次数已达上限
		if(nowDate.equals(date) && times>(maxTimes-1)){
			// The factory is destroyed and the caller gets null, so no view is created.
			destroy();
			return null;
		}
		
		//全屏广告
		if(adType == AdType.FULLSCREEN){
			// FULLSCREEN gets the full-screen view; any other type falls through to the popup view
			// below.
			NordetixFullScreenView popupView = new NordetixFullScreenView(getContext(), getKey(), listener,label);
			popupView.setIsLogger(debug);
			return new NordetixAd(popupView, adType);
		}
		//弹出窗广告
		NordetixPopupView popupView = new NordetixPopupView(getContext(), getKey(), listener,label);
		popupView.setIsLogger(debug);
		return new NordetixAd(popupView, adType);
	}

	@Override
	protected Ad generateIconAd() {
		NordetixIconView iconView = new NordetixIconView(getContext(), getKey(), listener,label);
		iconView.setIsLogger(debug);
		return new NordetixAd(iconView, adType);
	}
	
	/**
	 * @ClassName: NordetixAd
	 */
	class NordetixAd extends Ad{
		public NordetixAd(Object view, AdType adType) {
			super(view, SdkEnum.ADLAYOUT.getSdkCode(), adType,NordetixAdviewFactory.this.getContext());
		}

		@Override
		protected void showBannerAd() {
			super.showBannerAd();
		}

		@Override
		protected void showPopupAd() {
			super.showPopupAd();
		}

		@Override
		protected void destroyBannerAd() {
			// The cast assumes this Ad wraps a NordetixBannerView, which holds when it came from
			// generateBannerAd.
			NordetixBannerView banner = ((NordetixBannerView)view);
			banner.setNordetixListener(null);
			banner.destory();
			Logger.d(NordetixAdviewFactory.TAG, "destroyBannerAd",null);
		}
		
		@Override
		protected void destroyIconAd() {
			((NordetixIconView)view).setNordetixListener(null);
			((NordetixIconView)view).destory();
			Logger.d(NordetixAdviewFactory.TAG, "destroyIconAd",null);
		}
		
		/**
		 * The view is a NordetixPopupView or, for full-screen ads, a NordetixFullScreenView.
		 */
		@Override
		protected void destroyPopupAd() {
			// Logged before cleanup, unlike the banner and icon paths, which log after it.
			Logger.d(NordetixAdviewFactory.TAG, "destroyPopupAd",null);
			((BaseView)view).setNordetixListener(null);
			((BaseView)view).destory();
		}
	}
	
	/**
	 * Get Sdk Key
	 */
	private String getKey(){
		String key = null;
		try{
			String keys[] = SdkEnum.ADLAYOUT.getKeys();
			key = keys[0];
		}catch (Exception e) {
			Logger.e(TAG, "Get RcAd key Error!", e);
			throw new NordetixException(e);
		}
		return key;
	}
	
	/**
	 * NordetixAdviewListener
	 */
	NordetixAdviewListener listener = new NordetixAdviewListener() {
		@Override
		public void onViewReceiveAd() {
			Logger.d(TAG, "onViewReceiveAd", null);
			notifyShowView();
		}

		@Override
		public void onDisplay() {
			Logger.d(TAG, "DisplayAd", null);
		}

		@Override
		public void onClicked() {
			Logger.d(TAG, "onClicked", null);
		}

		@Override
		public void onFailedToReceiveAd(NordetixError errorCode) {
			Logger.d(TAG, "onFailedToReceiveAd", null);
			// The view's error reason is translated by parse before being reported.
			notifyBadView(parse(errorCode));
		}
	};
	
	/**
	 * NordetixError转化为ErrorCode
	 */
	private ErrorCode parse(NordetixError error){
		// A null error maps to AD_UNKONWN_ERROR rather than failing in the switch.
		if(error==null) return ErrorCode.AD_UNKONWN_ERROR;
		switch (error) {
		case NO_FILL:
			return ErrorCode.AD_NO_FILL;
		case SERVER_NOT_CONNECT:
			return ErrorCode.SERVER_CONNECT_ERROR;
		case RCAD_LIST_FAILED:
			return ErrorCode.AD_NETWORK_ERROR;
		// An image failure and a list failure both count as network errors.
		case RC_IMAGHE_FALILED:
			return ErrorCode.AD_NETWORK_ERROR;
		case SESSION_INVALIB:
			return ErrorCode.SERVER_SESSION_EXPIRES;
		// Any other NordetixError value maps to AD_INTERNAL_ERROR.
		default:
			return ErrorCode.AD_INTERNAL_ERROR;
		}
	}
}
