/*
 * Base layout for self-served ad views. The five-argument constructor stores the key, listener,
 * type and label, opens a local ad database and calls initView. initView registers the key as
 * session id with the shared ad manager, runs the init hook for the type, then asks the manager
 * for an ad list, passing ids read from the database. getAd picks which image URL of a ViewBean to
 * load and which handler message receives it. runTime schedules a refresh message, and the
 * sentCount methods report request, display, failure and click events with elapsed times. destory
 * sets is_destroy, closes the database and drops the timer and handler.
 */
package com.nordetix.rcad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.nordetix.rcad.base.MetaHelper;
import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.bean.ViewBean;
import com.nordetix.rcad.view.callback.NordetixAdviewListener;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.db.AdViewDB;
import com.nordetix.rcad.view.manager.NordetixAdManager;
import com.nordetix.rcad.view.manager.NordetixHandler;
import com.nordetix.rcad.view.util.Utils;

import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BaseView extends RelativeLayout {

	protected AdViewDB adviewDB;
	protected Timer timer;
	protected NordetixHandler myHandler;
	protected NordetixAdviewListener listener;
	/**
	 * Matched in initView against Constant.typeBanner, typePopup, typeIcon and typeFull; any other
	 * value runs no init hook but still requests a list.
	 */
	protected int type;
	protected NordetixAdManager adManger;
	protected int height;
	/**
	 * Compared with 480 in getAd; it stays 0 unless a subclass assigns it, so the first banner URL
	 * is used.
	 */
	protected int screenWidth = 0;
	protected ViewBean viewBean;
	protected Context context = null;
	protected Date startQuestTime;
	protected Date failedTime,displayTime,onClicedTime;
	/**
	 * Set only by destory; once true, runTime schedules nothing.
	 */
	protected boolean is_destroy = false;
	protected ResultBean resultBean;
	protected float mScale = 1f;
	protected int iconSide = 0;
	protected int getListTime = 1;
	protected String key = null;
	private final int numAd = 0;
	/**
	 * Delay in milliseconds given to Timer.schedule in runTime; at the default 0 the refresh fires
	 * at once.
	 */
	protected int displayRunTime;
	protected String label ="";

	public BaseView(Context context) {
		super(context);
	}

	public BaseView(Context context, String key, NordetixAdviewListener listener, int type,String label) {
		super(context);
		this.context = context;
		this.key = key;
		this.listener = listener;
		this.type = type;
		if(label!=null){
			this.label=label;
		}
		// Opened before initView because initView reads clicked ad ids from it.
		adviewDB = new AdViewDB(context);
		
		// Subclass init hooks run inside this call, and initView logs only while myHandler is
		// non-null.
		initView();
	}

	public void setIsLogger(boolean flag) {
		if (myHandler != null) {// 有可能空指针
			myHandler.setLogger(flag);
		}
	}

	public void setNordetixListener(NordetixAdviewListener listener) {
		this.listener = listener;
	}

	/**
	 * Cancels any earlier timer first, so at most one refresh is pending. The Timer is a daemon,
	 * and its task runs on the timer thread, so it only posts handlerRefreshBanner to the handler
	 * rather than touching views.
	 */
	public void runTime() {
		if (is_destroy == false) { // 如果调用了destroy方法,则不再执行.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			timer = new Timer(true);
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (myHandler != null) {
						if (myHandler.getIsLogger()) {
							Logger.d(
									Constant.RcAdTag,
									"自主广告内容刷新时间到开始刷新", null);
						}
						myHandler.obtainMessage(Constant.handlerRefreshBanner).sendToTarget();
					}
				}
			}, displayRunTime);
		}
	}

	/**
	 * Returns null when the manager has no bean for this type; in that case initView runs again to
	 * request a fresh list, so callers must handle null.
	 */
	public ViewBean getBean() {
		viewBean = adManger.getBean(type, context);
		if (viewBean != null) {
			return viewBean;
		} else {
			initView();
			return null;
		}
	}

	public void initView() {
		adManger = NordetixAdManager.getInstance();
		adManger.setSessionId(key);
		
		switch (type) {
		case Constant.typeBanner:// banner
			if (myHandler != null && myHandler.getIsLogger()) {
				Logger.d(
										Constant.RcAdTag,
										"准备获取banner自主广告", null);
			}
			initBannerView();
			break;
		case Constant.typePopup:// popup
			if (myHandler != null && myHandler.getIsLogger()) {
				Logger.d(
										Constant.RcAdTag,
										"准备获取popup自主广告", null);
			}
			initPopupView();
			break;
		case Constant.typeIcon:// icon
			if (myHandler != null && myHandler.getIsLogger()) {
				Logger.d(
										Constant.RcAdTag,
										"准备获取icon自主广告", null);
			}
			initIconView();
			break;
		case Constant.typeFull:// fullScreen
			if (myHandler != null && myHandler.getIsLogger()) {
				Logger.d(
										Constant.RcAdTag,
										"准备获取fullScrenn", null);
			}
			initFullScreenView();
			break;
		default:
			break;
		}
		// 获取广告list
		int refreshTimeLimit = GlobalConfiguration.NordetixAdConfig.refreshTimeLimit*1000;
		// Re-created here because destory nulls the database and getBean can call initView again.
		if (adviewDB == null) {
			adviewDB = new AdViewDB(context);
		}
		String adinfo_ids = adviewDB.queryAdinfoIds(myHandler,
				refreshTimeLimit, type);
		if (myHandler != null && myHandler.getIsLogger()) {
			Logger.d(
						Constant.RcAdTag,
					"准备获取自主广告list，并上传点击过广告adinfo_ids："
								+ adinfo_ids + " 排重过期时间为:" + refreshTimeLimit + " 毫秒", null);
		}
		adManger.getList(type, myHandler, adinfo_ids, context);
	}

	/**
	 * Empty here, so a plain BaseView only requests the list; a subclass fills in the hook for its
	 * type.
	 */
	public void initBannerView() {
	}

	public void initIconView() {

	}

	public void initPopupView() {

	}
	
	public void initFullScreenView() {

	}
	
	/**
	 * Sets the flag before cancelling the timer, so a later runTime call schedules nothing.
	 */
	public void destory() {
		if (myHandler != null && myHandler.getIsLogger()) {
			Logger.d(
						Constant.RcAdTag,
					"自主广告 NordetixView 执行 destroy ", null);
		}
		is_destroy = true;
		if (adviewDB != null) {
			adviewDB.close();
			adviewDB = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (myHandler != null) {
			myHandler = null;
		}
	}

	/**
	 * Records a click only when resultBean reports idle value 0 and the link URL yields a package
	 * string. It stores the current time so later initView calls can include the ad id. viewBean
	 * and adviewDB must be non-null, which no longer holds after destory.
	 */
	public void clickToInsertDB() {
		if (resultBean != null && resultBean.getIsIdle() == 0) {
			String link_url = Utils.getPackageFormList(viewBean.getLink_url());
			if (link_url!= null) {
				Date d = Utils.getTime();
				String time = Utils.getStringTime(d);
				adviewDB.insert(link_url, viewBean.getAdinfo_id(),
						viewBean.getAd_id(), type, time);
			}
		}
	}

	/**
	 * Does nothing without a bean or handler. numWhich selects the first (0) or second (1) image
	 * for the icon and full-screen types; other values load nothing for those types.
	 */
	public void getAd(ViewBean viewBean, int numWhich) {
		if (viewBean != null) {
			if (myHandler != null) {
				String adtype = null;
				adtype = viewBean.getAdType() + "";
				System.out.println("getAdType--------"+adtype);
				if(adtype!= null){
					switch (Integer.parseInt(adtype)) {
					case Constant.BannerIcon://自主广告活动类型  icon图标
							if (viewBean.getIcon_url() != null) {
								adManger.loadDrawable(context,viewBean.getIcon_url(), myHandler, Constant.handlerGetBannerIconPic);
							}
					break;
					case Constant.BannerPic://自主广告活动类型  Banner 
						 	if(viewBean.getIcon_url()!= null ){
								// Screens wider than 480 px load the second image URL when there is one.
								if(screenWidth>480 && viewBean.getIcon_url1() != null){
									adManger.loadDrawable(context,viewBean.getIcon_url1(), myHandler, Constant.handlerGetBannerPic);
								}else{
									adManger.loadDrawable(context,viewBean.getIcon_url(), myHandler, Constant.handlerGetBannerPic);
								}
							
							}
					break;
					case Constant.PopupPic://自主广告活动类型  轻弹     
						String setImageUrl = null;
						// Portrait loads icon_url and landscape loads icon_url1, both to
						// handlerGetPopupPic.
						if (isVertical_Horizontal()) {
							setImageUrl = viewBean.getIcon_url();
							if (setImageUrl != null) {
								adManger.loadDrawable(context,setImageUrl, myHandler, Constant.handlerGetPopupPic);
							}
						} else {
							setImageUrl = viewBean.getIcon_url1();
							if (setImageUrl != null) {
								adManger.loadDrawable(context,setImageUrl, myHandler, Constant.handlerGetPopupPic);
							}
						}
					break;			
					case Constant.Icon1Pic://自主广告活动类型  法式 广告
						if (numWhich == 0) {
							if (viewBean.getIcon_url() != null) {
								adManger.loadDrawable(context,viewBean.getIcon_url(), myHandler, Constant.handlerGetIconPic);
							}
						} else if (numWhich == 1) {
							if (viewBean.getIcon_url1() != null) {
								adManger.loadDrawable(context,viewBean.getIcon_url1(), myHandler, Constant.handlerGetIconPopPic);
							}
						}
					break;
					case Constant.FullScreen://自主广告活动类型  全屏
						if (numWhich == 0) {
							if (viewBean.getIcon_url() != null) {
								adManger.loadDrawable(context,viewBean.getIcon_url(), myHandler, Constant.handlerGetFullIconPic);
							}
						} else if (numWhich == 1) {
							String half_setImageUrl = null;
							// For the full-screen background, portrait loads icon_url2 and
							// landscape loads icon_url1.
							if (isVertical_Horizontal()) {
								half_setImageUrl = viewBean.getIcon_url2();
								if (half_setImageUrl != null) {
									adManger.loadDrawable(context,half_setImageUrl,myHandler, Constant.handlerGetFullBackPic);
								}
							} else {
								half_setImageUrl = viewBean.getIcon_url1();
								if (half_setImageUrl != null) {
									adManger.loadDrawable(context,half_setImageUrl,myHandler, Constant.handlerGetFullBackPic);
								}
							}
						}
						break;
					default:
					break;
					}	
				}			
			}
		}
	}

	/**
	 * @param imageName 表示图片名字
	 * @return 根据图片名字返回bitmap
	 */
	public Bitmap getImageFromAssetFile(String imageName) {
		Bitmap image = null;
		try {
			// Class.getResourceAsStream resolves a name without a leading slash relative to this
			// class's package. Any exception is printed and null is returned.
			InputStream is = this.getClass().getResourceAsStream(imageName);

			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Reports status 1 with the time from startQuestTime to now. Every exception is swallowed,
	 * including a null handler, resultBean or startQuestTime, so a failed report never reaches the
	 * caller.
	 */
	public void sentCountFailed() {
		try {
			if (myHandler.getIsLogger()) {
				Logger.d(
						Constant.RcAdTag,
						"自主广告 发送失败统计 ", null);
			}
			failedTime = Utils.getTime();
			long displayTimeConsuming = Utils.subTime(startQuestTime,failedTime);// 时间差
			adManger.sendCount(myHandler,"http://ads.adhost.example/AdlayoutBossWeb/log/ShowHost.do",
									key,
									viewBean,
									MetaHelper.getSdkKey(context),label,MetaHelper.getSdkVersion(context),1,resultBean.getMessage(),startQuestTime.getTime(),type,displayTimeConsuming);
		} catch (Exception e) {
		}
	}

	public void sentCountQuestAd() {
		try {
			// Status 2 marks the request itself, with an empty message and a zero duration.
			adManger.sendCount(myHandler,"http://ads.adhost.example/AdlayoutBossWeb/log/ShowHost.do",key,viewBean,MetaHelper.getSdkKey(context),label,MetaHelper.getSdkVersion(context),2,"",startQuestTime.getTime(),type,0L);
		} catch (Exception e) {
		}
	}

	public void sentCountDispaly() {
		try {
			if (myHandler.getIsLogger()) {
				Logger.d(
						Constant.RcAdTag,
						"自主广告 发送展示成功统计", null);
			}
			 displayTime = Utils.getTime();
			long displayTimeConsuming = Utils.subTime(startQuestTime,displayTime);// 时间差
			// Status 0 with the time from request start to display; displayTime is kept here for
			// the click report.
			adManger.sendCount(myHandler,"http://ads.adhost.example/AdlayoutBossWeb/log/ShowHost.do",key,viewBean,MetaHelper.getSdkKey(context),label,MetaHelper.getSdkVersion(context),0,resultBean.getMessage(),startQuestTime.getTime(),type,displayTimeConsuming);
		} catch (Exception e) {
		}
	}
	
	public void sentCountOnclicked() {
		try {
			if (myHandler.getIsLogger()) {
				Logger.d(
						Constant.RcAdTag,
						"自主广告 发送点击统计", null);
			}
			 onClicedTime = Utils.getTime();
			long onClicedTimeConsuming = Utils.subTime(displayTime,onClicedTime);// 时间差
			// Uses the click endpoint and measures from displayTime, so a click before any display
			// report makes the subtraction run on a null start.
			adManger.sendCount(myHandler,"http://ads.adhost.example/AdlayoutBossWeb/log/ClickHost.do",key,viewBean,MetaHelper.getSdkKey(context),label,MetaHelper.getSdkVersion(context),0,resultBean.getMessage(),startQuestTime.getTime(),type,onClicedTimeConsuming);
		} catch (Exception e) {
		}
	}

	/**
	 * 竖屏时返回true
	 * 
	 * @return
	 */
	protected boolean isVertical_Horizontal() {
		// The metrics come from the context's resources. Equal sides count as landscape; for
		// example, 1080x1920 returns true and 1920x1080 returns false.
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		if (heightPixels > widthPixels) {
			return true;
		} else {
			return false;
		}

	}

}
