/*
 * A factory that arms a one-shot timeout each time it generates an ad, so the first of result or
 * timeout wins. generateAd picks a type-specific hook, stores the result as the current ad and
 * starts a Timer. notifyShowView and notifyBadView set timerCancled and stop the timer under the
 * instance lock; once the flag is set, later outcomes are dropped. If the timer fires while the
 * flag is clear and the ad is alive, the task reports AD_TIMEOUT through notifyBadView.
 */
package com.nordetix.rcad.base;

import android.content.Context;

import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BaseAdFactory extends AbsAdFactory {
	/**
	 * Replaced on every generateAd, and nulled once a result is accepted.
	 */
	private Timer requestTimer;
	private int timeoutPeriod = 0;
	/**
	 * Volatile and also guarded by the instance monitor, so the Timer thread and callers see one
	 * consistent value.
	 */
	private volatile boolean timerCancled = false;
	private Ad currentAd;
	
	public BaseAdFactory(Context ctx, AdType adType) {
		super(ctx, adType);
	}

	protected void countdownTimeout() {
		if (adType == AdType.BANNER) {
			// Every type gets 10 minutes (600000 ms).
			timeoutPeriod = 10*60*1000;
		}else if (adType == AdType.POPUP || adType == AdType.FULLSCREEN || adType == AdType.ICON) {
			timeoutPeriod = 10*60*1000;
		}
		Logger.e(BaseAdFactory.class.getSimpleName(), "开始定时:" + currentAd, null);
		// Cancels any earlier timer so only the latest request can time out.
		if (requestTimer != null) {
			requestTimer.cancel();
		}
		requestTimer = new Timer();
		requestTimer.schedule(new CountdownTimeoutTask(this), timeoutPeriod);
	}
	
	protected synchronized void setTimerCancled(boolean timerCancled) {
		this.timerCancled = timerCancled;
	}
	
	@Override
	protected void notifyShowView() {
		synchronized(this) {
			// The first outcome wins. The log tells apart a timer still held, which means it was
			// cancelled via cancleTimer, from one already cleared.
			if (timerCancled) {
				if (null != requestTimer) {
					Logger.e(getClass().getSimpleName(), "收到广告， 但是超时!", null);
				}else {
					Logger.i(getClass().getSimpleName(), "收到广告", null);
				}
				return;
			}
			// Marks the request finished and stops the timer so a later timeout task does
			// nothing.
			timerCancled = true;
			if (requestTimer != null) {
				requestTimer.cancel();
			}
			requestTimer = null;
		}
		
		// The listener is called outside the lock, so its callback never runs while holding this
		// factory's monitor.
		super.notifyShowView();
	}
	
	@Override
	protected void notifyBadView(ErrorCode errorCode) {
		synchronized (this) {
			if (timerCancled) {
				if (null != requestTimer) {
					Logger.e(getClass().getSimpleName(), "收到广告失败， 但是超时!", null);
				}else {
					Logger.i(getClass().getSimpleName(), "收到广告", null);
				}
				return;
			}
			timerCancled = true;
			if (requestTimer != null) {
				requestTimer.cancel();
			}
			requestTimer = null;
		}
		super.notifyBadView(errorCode);
	}
	
	
	
	@Override
	protected void notifyDisplayOnScreen() {
		super.notifyDisplayOnScreen();
	}

	@Override
	protected void notifyClicked() {
		super.notifyClicked();
	}

	protected synchronized boolean isTimerCancled() {
		return timerCancled;
	}
	
	protected void requestTimeout() {
		// Runs on the Timer's own thread, so the listener's onFailToReceiveAd arrives off the main
		// thread.
		notifyBadView(ErrorCode.AD_TIMEOUT);
		setTimerCancled(true);
	}
	
	/**
	 * Precondition: a timer must be armed, because requestTimer is dereferenced without a null
	 * check.
	 */
	protected void cancleTimer() {
		setTimerCancled(true);
		requestTimer.cancel();
	}
	
	@Override
	public Ad generateAd() {
		// With an invalid context, nothing changes: no timer is armed and currentAd is left as it
		// was.
		if (!checkContext()) {
			Logger.e(getClass().getSimpleName(), "Context is null when generateAd!", null);
			return null;
		}
		Ad ad = null;
		switch (adType) {
			case BANNER:
				ad = generateBannerAd();
				break;
			case POPUP:
			case FULLSCREEN:
				ad = generatePopupAd();
				break;
			case ICON:
				ad = generateIconAd();
		}
		Logger.d(getClass().getSimpleName(), "generateAd adType:" + adType + " ad " + ad, null);
		// Stored before the timer starts, because the timeout task reads getCurrentAd(). A null ad
		// makes the task do nothing.
		ad = setCurrentAd(ad);
		countdownTimeout();
		return ad;
	}
	
	
	
	
	@Override
	protected Ad getCurrentAd() {
		return currentAd;
	}

	protected Ad setCurrentAd(Ad currentAd) {
		this.currentAd = currentAd;
		return this.currentAd;
	}

	/**
	 * These return null in this class, so generateAd here yields null and the timeout never
	 * reports.
	 */
	protected Ad generateBannerAd(){
		return null;
	}
	protected Ad generatePopupAd(){
		return null;
	}
	protected Ad generateIconAd(){
		return null;
	}
	
	/**
	 * Holds the factory weakly so a pending timer does not keep it alive. The cast in run()
	 * assumes the host is a BaseAdFactory, as countdownTimeout passes this.
	 */
	private static class CountdownTimeoutTask extends TimerTask {
		private WeakReference<AbsAdFactory> hostRef;
		
		public CountdownTimeoutTask(AbsAdFactory host) {
			this.hostRef = new WeakReference<AbsAdFactory>(host);
		}
		
		@Override
		public void run() {
			AbsAdFactory host = hostRef.get();
			Logger.e(BaseAdFactory.class.getSimpleName(), "定时时间到:" + host, null);
			// Skips reporting when the factory was collected, has no current ad, or the ad is
			// dead.
			if (host != null && host.getCurrentAd() != null && !host.getCurrentAd().isDead()) {
				BaseAdFactory caf = (BaseAdFactory) host;
				if (!caf.isTimerCancled()) {
					Logger.e(host.getClass().getSimpleName(),"定时时间到，超时:" + caf.currentAd, null);
					caf.requestTimeout();
				}else {
					Logger.e(host.getClass().getSimpleName(),"定时时间到,但是已取消定时:"+caf.currentAd,null);
				}
			}
		}
	}

}
