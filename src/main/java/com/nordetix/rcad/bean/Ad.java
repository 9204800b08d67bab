/*
 * Base ad object holding an SDK-produced view of any type, the SDK's numeric code, its AdType and
 * an Android Context. The public showAd, stopRefreshing and destroyAd calls switch on adType and
 * route to one protected hook per kind, with POPUP and FULLSCREEN sharing the popup hooks.
 * Subclasses change behaviour by overriding the hooks, while stopRefreshing and destroyAd stay
 * final. Besides logging, the only hook that does work is showPopupAd, which keeps a per-day popup
 * count in SharedPreferences.
 */
package com.nordetix.rcad.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.util.Utils;

import java.text.SimpleDateFormat;

public class Ad {
	static final String TAG = "Ad";
	protected Object view;
	protected int sdkCode;
	protected AdType adType;
	
	/**
	 * Set to true by destroyAd before the type-specific hook runs; destroyAd never sets it back to
	 * false.
	 */
	private boolean dead;
	
	
	/**
	 * Stored and printed by toString, but no logic in this class reads it.
	 */
	private int notifyingTimes;
	
	protected Context context;
	
	
	
	public Ad(Object view, int sdkCode, AdType adType,Context context) {
		super();
		this.view = view;
		this.sdkCode = sdkCode;
		this.adType = adType;
		this.context = context;
	}

	public Object getView() {
		return view;
	}

	/**
	 * A View argument picks this more specific overload; both overloads store into the same Object
	 * field.
	 */
	public void setView(View view) {
		this.view = view;
	}

	public int getSdkCode() {
		return sdkCode;
	}

	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public void setView(Object view) {
		this.view = view;
	}

	public boolean isDead() {
		return dead;
	}

	public void setDead(boolean dead) {
		this.dead = dead;
	}

	public int getNotifyingTimes() {
		return notifyingTimes;
	}

	public void setNotifyingTimes(int notifyingTimes) {
		this.notifyingTimes = notifyingTimes;
	}
	
	@Override
	public String toString() {
		return "Ad [notifyingTimes=" + notifyingTimes + ", view=" + view
				+ ", sdkCode=" + sdkCode + ", adType=" + adType + "]";
	}

	/**
	 * An adType outside the three handled groups reaches default and does nothing.
	 */
	public void showAd() {
		switch (adType) {
		case BANNER:
			showBannerAd();
			break;

		case POPUP:
		case FULLSCREEN:
			showPopupAd();
			break;
		case ICON:
			showIconAd();
			break;
		default:
			break;
		}

	}
	
	
	public final void stopRefreshing(){
		Logger.i(TAG,"stopRefreshing",null);
		switch (adType) {
		case BANNER:
			stopRefreshingBannerAd();
			break;

		case POPUP:
		case FULLSCREEN:
			stopRefreshingPopupAd();
			break;
		case ICON:
			stopRefreshingIconAd();
			break;
		default:
			break;
		}
	}
	
	/**
	 * dead is set first, so it is already true while the destroy hook runs.
	 */
	public final void destroyAd(){
		dead = true;
		switch (adType) {
		case BANNER:
			destroyBannerAd();
			break;

		case POPUP:
		case FULLSCREEN:
			destroyPopupAd();
			break;
		case ICON:
			destroyIconAd();
			break;
		default:
			break;
		}
	}
	
	
	protected void showBannerAd() {
		Logger.i(TAG,"show banner Ad",null);
	}
	protected void showPopupAd() {
		Logger.i(TAG,"show popup Ad",null);
		
		// count how many times a popup of this sdk was shown today
		SharedPreferences share = context.getSharedPreferences(getName(), Context.MODE_PRIVATE);
		// Each SDK gets its own preference file through getName. Missing keys default to 0 and to
		// an empty date, which never matches a formatted date, so the first show takes the else
		// branch.
		int showTimes = share.getInt("showTimes", 0);
		String showDate = share.getString("showDate", "");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String currentTime = format.format(Utils.getTime());
		SharedPreferences.Editor editor = share.edit();
		// On the same calendar day the count goes up, so a stored 3 with today's date becomes 4.
		// Any other stored date is replaced by today and the count restarts at 1, so the count
		// only ever covers the current day.
		if(currentTime.equals(showDate)){
			editor.putInt("showTimes", showTimes + 1);
		}else{
			editor.putString("showDate", currentTime);
			editor.putInt("showTimes", 1);
		}
		// commit writes synchronously, blocking the calling thread until the file is written.
		editor.commit();
		
		
	}
	
	/**
	 * Maps sdkCode 0 to 7 to fixed preference-file names, so each of those SDKs keeps its own
	 * counter; every other code shares the "popupShow" file.
	 */
	private String getName() {
		String name = "popupShow";
		switch (sdkCode) {
		case 0:
			name = "adlayout";
			break;

		case 1:
			name = "admob";
			break;
		case 2:
			name = "inmobi";
			break;
		case 3:
			name = "mmedia";
			break;
		case 4:
			name = "flurry";
			break;
		case 5:
			name = "imobile";
			break;
		case 6:
			name = "adlantis";
			break;
		case 7:
			name = "mediba";
			break;
		default:
			break;
		}
		return name;
	}

	protected void showIconAd() {
		Logger.i(TAG,"show icon Ad",null);
	}
	protected void destroyBannerAd() {
		Logger.i(TAG,"destroy banner Ad",null);
	}
	protected void destroyPopupAd() {
		Logger.i(TAG,"destroy popup Ad",null);
	}
	protected void destroyIconAd() {
		Logger.i(TAG,"destroy icon Ad",null);
	}
	
	protected void stopRefreshingBannerAd() {
		Logger.i(TAG,"stopRefreshingBannerAd", null);
		
	}
	protected void stopRefreshingPopupAd() {
		Logger.i(TAG,"stopRefreshingPopupAd", null);
	}
	protected void stopRefreshingIconAd() {
		Logger.i(TAG,"stopRefreshingIconAd", null);
	}
	
	
	
}
