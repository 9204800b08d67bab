/*
 * Base for ad factories. It holds a context weakly, the ad type, and a listener; subclasses supply
 * generateAd and the current ad. Each notify method forwards one event to the listener only if the
 * context is a non-finishing Activity, a listener is set, and the current ad exists and is not
 * dead. All but notifyAdClick also increment the ad's notifying count before calling back. destroy
 * releases the current ad, if there is one.
 */
package com.nordetix.rcad.base;

import android.app.Activity;
import android.content.Context;

import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.WrappedError;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.listener.AdRequestCallback;
import com.nordetix.rcad.util.Logger;

import java.lang.ref.WeakReference;

public abstract class AbsAdFactory {
	
	/**
	 * Weak, so the factory does not keep the Activity alive. getContext() can therefore return
	 * null once it is collected.
	 */
	protected final WeakReference<Context> ctxRef;
	AdRequestCallback adListener;
	protected AdType adType;
	
	public AbsAdFactory(Context ctx,AdType adType) {
		ctxRef = new WeakReference<Context>(ctx);
		this.adType = adType;
	}
	
	public abstract Ad generateAd();
	
	protected abstract Ad getCurrentAd();
	
	protected boolean checkContext() {
		Context ctx = ctxRef.get();
		// Fails for a collected context, any non-Activity context such as an application context,
		// and an Activity that is finishing.
		if (ctx == null || !(ctx instanceof Activity) || ((Activity)ctx).isFinishing()) {
			return false;
		}
		return true;
	}
	
	protected Context getContext() {
		return ctxRef.get();
	}
	
	protected void notifyShowView() {
		Logger.i("AbsAdFactory", "notifyShowView adListener:" + adListener, null);
		if (checkContext()) {
			if (adListener != null) {
				Ad ad = getCurrentAd();
				if (ad != null && !ad.isDead()) {
					// The count is bumped before the callback, so a listener reading it sees this
					// notification already included.
					ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
					adListener.onReceiveAd(ad);
				}
			}
		}
	}
	
	protected void notifyDisplayOnScreen() {
		Logger.i("AbsAdFactory", "notifyShowView adListener:" + adListener, null);
		if (checkContext()) {
			if (adListener != null) {
				Ad ad = getCurrentAd();
				if (ad != null && !ad.isDead()) {
					ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
					adListener.onDisplay(ad);
				}
			}
		}
	}

	protected void notifyClicked() {
		Logger.i("AbsAdFactory", "notifyShowView adListener:" + adListener, null);
		if (checkContext()) {
			if (adListener != null) {
				Ad ad = getCurrentAd();
				if (ad != null && !ad.isDead()) {
					ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
					adListener.onAdClick(ad);
				}
			}
		}
	}

	
	protected void notifyRequestAd() {
		Logger.i("AbsAdFactory", "notifyShowView adListener:" + adListener, null);
		if (checkContext()) {
			if (adListener != null){
				Ad ad = getCurrentAd();
				if (ad != null && !ad.isDead()) {
					ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
					// The callback carries no ad, yet a live current ad is still required for it
					// to fire.
					adListener.onRequestAd();
				}
			}
		}
	}
	
	protected void notifyBadView(ErrorCode errorCode) {
		Logger.i("AbsAdFactory", "notifyBadView adListener:" + adListener, null);
		if (checkContext()) {
			if (adListener != null) {
				Ad ad = getCurrentAd();
				if (ad != null && !ad.isDead()) {
					ad.setNotifyingTimes(ad.getNotifyingTimes() + 1);
					int sdkCode = ad.getSdkCode();
					SdkEnum sdkEnum = SdkEnum.getSdkEnum(sdkCode);
					// Both values go through %s, so the message uses their toString forms, e.g.
					// "<sdk> receive ad error due to AD_TIMEOUT.".
					String errorMsg = String.format("%s receive ad error due to %s.", sdkEnum,errorCode);
					WrappedError error = new WrappedError(errorCode, errorMsg);
					adListener.onFailToReceiveAd(getCurrentAd(),error);
				}
			}
		}
	}
	
	/**
	 * Same gating as notifyClicked, but this path leaves the notifying count unchanged.
	 */
	protected void notifyAdClick() {
		if (checkContext()) {
			if (adListener != null) {
				Ad ad = getCurrentAd();
				if (ad != null && !ad.isDead()) {
					adListener.onAdClick(ad);
				}
			}
		}
	}
	
	public void setAdListerner(AdRequestCallback adListener) {
		this.adListener = adListener;
	}

	/**
	 * Does nothing if no ad has been generated.
	 */
	protected void destroy(){
		Ad ad = getCurrentAd();
		if(ad!=null){
			ad.destroyAd();
		}
	}

}
