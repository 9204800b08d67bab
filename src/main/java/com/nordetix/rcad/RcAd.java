/*
 * Hosts one ad placement inside a RelativeLayout. Type, label and debug flag come either from the
 * first constructor or from XML attributes. They are validated, and then a controller matching the
 * type is created, configured and started: banner, popup/fullscreen, or icon. Window focus changes
 * are forwarded to that controller. A tap counts as an ad click only if the pointer stays over the
 * first child, plus touch slop, from down to up. Detaching from the window destroys the
 * controller, and the static exit() tears down the shared session and ad managers for the whole
 * process.
 */
package com.nordetix.rcad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.nordetix.rcad.base.AdController;
import com.nordetix.rcad.base.BannerController;
import com.nordetix.rcad.base.IconController;
import com.nordetix.rcad.base.MetaHelper;
import com.nordetix.rcad.base.PopupController;
import com.nordetix.rcad.base.RefreshedSessionManager;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.manager.NordetixAdManager;

public class RcAd extends RelativeLayout {
	private final static String TAG = RcAd.class.getSimpleName();
	private String label;
	private AdController adController = null;
	private AdType adType = null;
	private boolean isDebugMode;
	/**
	 * Set on ACTION_DOWN and cleared for the rest of the gesture as soon as a move leaves the
	 * first child's bounds. ACTION_UP reads it to decide whether to report a click.
	 */
	private boolean alwaysInSubView = false;
	
	public RcAd(Context context,AdType adType,String label,boolean debugable) {
		super(context);
		this.adType = adType;
		this.label = label;
		this.isDebugMode = debugable;
		if (checkAndSetParams()) {
			startController();
			// Popup and fullscreen controllers are marked window-active right after start. Banner
			// and icon controllers wait for the first onWindowFocusChanged call.
			if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
				adController.notifyWindowActive(true);
			}
		}
	}

	public RcAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] screensize = MetaHelper.getScreensize(context);
		if (isDebugMode) {
			Logger.i(TAG,"Screen Resolution:" + screensize[0] + "x" + screensize[1], null);
		}
		// The fields must be filled from the XML attributes before checkAndSetParams validates
		// them.
		parseParams(attrs);
		if (checkAndSetParams()) {
			startController();
		}
	}
	
	private boolean checkAndSetUser() {
		SharedPreferences sp = getContext().getSharedPreferences("check_user", Context.MODE_PRIVATE);
		boolean isNewUser = sp.getBoolean("new_user", true);
		if (isNewUser) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("new_user", false);
			edit.commit();
		}
		return isNewUser;
	}

	/**
	 * 返回键
	 */
	public boolean onBackClick() {
		// Only popup and fullscreen placements may consume the back key. Every other case returns
		// false, so the caller falls back to its normal back handling.
		if (adType == AdType.POPUP || adType == AdType.FULLSCREEN) {
			if (adController != null) {
				return adController.onBackClick();
			}
		}
		return false;
	}
	
	/**
	 * 应用退出 
	 */
	public static void exit() {
		try {
			// Static and tied to no instance: it releases process-wide singletons, not the
			// controller of any particular RcAd.
			RefreshedSessionManager.getInstance().destroy();
			NordetixAdManager.destory();
			Logger.d("RcAd", "Application exit!", null);
		} catch (Exception e) {
			//尽可能释放资源，出错情况忽略
		}
	}
	
	/**
	 * 销毁 
	 */
	public void destroyAd() {
		if (adController != null) {
			adController.destroyAd();
			// Nulling the controller makes a repeated call a no-op, for example an explicit
			// destroyAd followed by onDetachedFromWindow. Later touch and focus callbacks then
			// skip the controller.
			adController = null;
		}
		if (isDebugMode) {
			Logger.d("RcAd", "Destroy RcAd(" + hashCode() + ")", null);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (isDebugMode) {
			Logger.i(getClass().getSimpleName(), "onWindowFocusChanged,hasWindowFocus:" + hasWindowFocus,null);
		}
		
		if (adController != null) {
			adController.notifyWindowActive(hasWindowFocus);
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onWindowVisibilityChanged,visibility:" + visibility ,null);
		}
		
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onAttachedToWindow",null);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isDebugMode) {
			Logger.d(getClass().getSimpleName(), "onDetachedFromWindow",null);
		}
		try {
			// Detaching tears the ad down for good. Re-attaching the same view does not create a
			// new controller, because startController runs only from the constructors.
			destroyAd();
		} catch (Exception e) {
		}
	}

	/**
	 * Translates the point into the first child's frame and accepts it within the scaled touch
	 * slop. Example: child at left 10, top 20, size 100x50, slop 8. The point (5,15) becomes
	 * (-5,-5) and is inside. The point (120,30) becomes (110,10), which is not below 108, so it is
	 * outside.
	 */
	private boolean pointInSubView(float x, float y) {
		View subView = getChildAt(0);
		if(subView == null) {
			return false;
		}
		int left = subView.getLeft();
		int right = subView.getRight();
		int bottom = subView.getBottom();
		int top = subView.getTop();

		x -= left;
		y -= top;

		float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		return x >= -slop && y >= -slop && x < ((right - left) + slop) && y < ((bottom - top) + slop);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isDebugMode) {
			Logger.i(TAG, "dispatchTouchEvent " + ev.getAction(), null);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// getAction() keeps pointer-index bits, so only single-pointer down/up/move match here.
		// The method only observes events: it always returns the superclass result, so touches
		// still reach the children.
		switch(ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				alwaysInSubView = true;
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (alwaysInSubView && adController != null) {
					if (isDebugMode) {
						Logger.i(TAG, "Ad click ", null);
					}
					adController.notifyViewClick();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final boolean inSubView = pointInSubView(ev.getX(), ev.getY());
				// Once false, the flag stays false until the next ACTION_DOWN, so wandering out
				// and back still cancels the click.
				alwaysInSubView = alwaysInSubView ? inSubView : false;
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isDebugMode) {
			Logger.i(TAG, "onTouchEvent " + event.getAction(), null);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 解析布局文件的参数
	 */
	private void parseParams(AttributeSet attrs) {
		String namespace = "http://nordetix.com/apk/res/android";
		String type = attrs.getAttributeValue(namespace,"ad_type");
		AdType adtype = null;
		
		// A missing attribute or the value "banner" (any case) yields BANNER. An unrecognized
		// value leaves adtype null, and checkAndSetParams then rejects the placement.
		if(type != null && !AdType.BANNER.toString().equalsIgnoreCase(type)) {
			if(AdType.POPUP.toString().equalsIgnoreCase(type)) {
				adtype = AdType.POPUP;
			}else if(AdType.ICON.toString().equalsIgnoreCase(type)) {
				adtype = AdType.ICON;
			}else if(AdType.FULLSCREEN.toString().equalsIgnoreCase(type)) {
				adtype = AdType.FULLSCREEN;
			}
		}else {
			adtype = AdType.BANNER;
		}
		
		adType = adtype;
		isDebugMode = attrs.getAttributeBooleanValue(namespace, "ad_debug", false);
		// The label may be null here; checkAndSetParams replaces null with a default.
		label = attrs.getAttributeValue(namespace,"label");
		
	}
	
	private boolean checkAndSetParams() {
		if (isDebugMode) {
			Logger.d(TAG,GlobalConfiguration.LogConfig.DEFAULT_PREFIX+"广告位创建成功，解析布局信息",null);
		}
		// On false, neither constructor starts a controller, so adController stays null and the
		// view shows nothing.
		if (adType == null || !(adType == AdType.BANNER || adType == AdType.POPUP || adType == AdType.ICON || adType == AdType.FULLSCREEN)) {
			if (isDebugMode) {
				Logger.e(TAG,"The parameter 'ad_type' is null or illegal,exit.",null);
			}
			return false;
		}
		
		if (label == null) {
			label = "Default_label";
		}
		if (adType == AdType.BANNER) {
			setBackgroundColor(0xbf22202f);
		}
		return true;
	}
	
	private void startController() {
		// The default branch returns before the setup below, so adController is never dereferenced
		// while null.
		switch (adType) {
			case BANNER:{
				adController = new BannerController(this);
			}break;
			case POPUP:
			case FULLSCREEN:{
				adController = new PopupController(this,adType);
			}break;
			case ICON:{
				adController = new IconController(this);
			}break;
			default:
				return;
		}
		// Debug flag and label are set before start() so the controller has them from its first
		// request.
		adController.setDebug(isDebugMode);
		adController.setLabel(label);
		adController.start();
	}
	
}
