/*
 * Shows a square icon ad that opens a popup dialog when tapped. MyHandler drives the load in
 * stages. A list result picks the ad bean, then the icon image is fetched, then the popup image.
 * Only once both bitmaps are held does createIconAd add the icon and build the dialog. Failures at
 * any stage are counted and reported to the listener, and destory releases the dialog and both
 * bitmaps.
 */
package com.nordetix.rcad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.callback.NordetixAdviewListener;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.manager.NordetixHandler;
import com.nordetix.rcad.view.util.Utils;

import java.lang.ref.WeakReference;

public class NordetixIconView extends BaseView implements View.OnClickListener {
	/**
	 * These are filled in order by the handler: iconBitmap from handlerGetIconPic, then popBitmap
	 * from handlerGetIconPopPic. Both must be present before createIconAd runs.
	 */
	private Bitmap iconBitmap, popBitmap;
	private AdDialog adDialog = null;


	public NordetixIconView(Context context, String appKey,
			NordetixAdviewListener listener, String label) {
		super(context, appKey, listener, Constant.typeIcon, label);
	}
	
	
	@Override
	public void initIconView() {
		super.initIconView();
		// The handler must exist before any request posts results, because every stage of the load
		// runs from its messages.
		myHandler = new MyHandler(this);
		mScale = getContext().getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding: at density 1.5, 50 * 1.5 + 0.5 = 75.5, which is
		// cast to 75; at density 2 the side is 100.
		iconSide = (int) (50 * mScale + 0.5f);
		RelativeLayout.LayoutParams paramsNordetixAdView = new RelativeLayout.LayoutParams(iconSide, iconSide);
		this.setLayoutParams(paramsNordetixAdView);
		setBackgroundColor(0xbf22202f);
		// The view stays invisible until createIconAd has an image to show.
		setVisibility(INVISIBLE);
		this.setOnClickListener(this);
	}
	/**
	 * The view is held through a WeakReference so pending messages do not keep it alive; a message
	 * that arrives after the view is collected is dropped.
	 */
	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixIconView> nordetixIconView;

		public MyHandler(NordetixIconView nordetixIcon) {
			nordetixIconView = new WeakReference<NordetixIconView>(nordetixIcon);
		}
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NordetixIconView nordetixIcon = nordetixIconView.get();
			if (nordetixIcon == null) {
				return;
			}
			switch (msg.what) {
			case Constant.sessionOtherError: // other error while fetching the list
				if (nordetixIcon.resultBean.getMessage() != null) {
					if (nordetixIcon.myHandler != null
							&& nordetixIcon.myHandler.getIsLogger()) {
						Logger.d(Constant.RcAdTag,
								" 自主平台icon 获取列表 其它错误:"
										+ nordetixIcon.resultBean.getMessage(), null);
					}
				}
				if (nordetixIcon.listener != null) {
					nordetixIcon.listener
							.onFailedToReceiveAd(NordetixError.RC_ERROR);
				}
				nordetixIcon.sentCountFailed();
				break;
			case Constant.sessionInvalid: // session invalid
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台icon 获取列表 session 失效", null);
				}
				if (nordetixIcon.listener != null) {
					nordetixIcon.listener
							.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
				}
				nordetixIcon.sentCountFailed();
				break;
			case Constant.handlerNOFill: // no fill, retried up to three times
				// getListTime is read before this failure increments it. At 0, 1 or 2 the list is
				// requested again through initView, and from 3 onward the listener gets NO_FILL.
				// Each no-fill is counted as failed either way.
				if (nordetixIcon.getListTime <= 2) {
					nordetixIcon.initView();
				} else {
					if (nordetixIcon.listener != null) {
						nordetixIcon.listener
								.onFailedToReceiveAd(NordetixError.NO_FILL);
					}
				}
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台icon 没有广告", null);
				}
				nordetixIcon.sentCountFailed();
				nordetixIcon.getListTime = nordetixIcon.getListTime + 1;
				break;
			case Constant.handlerIamgeFailed: // image download failed
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台icon 图片下载失败", null);
				}
				nordetixIcon.sentCountFailed();
				if (nordetixIcon.listener != null) {
					nordetixIcon.listener
							.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
				}
				break;
			case Constant.handlerListCodeFailed: // list request failed
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台icon 取icon列表失败", null);
				}
				if (nordetixIcon.listener != null) {
					nordetixIcon.listener
							.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
				}
				nordetixIcon.sentCountFailed();
				break;
			case Constant.handlerListCodeSucceed: // list received
				nordetixIcon.resultBean = (ResultBean) msg.obj;
				nordetixIcon.displayRunTime = nordetixIcon.resultBean
						.getRunTime() * 1000;
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台icon 获取列表成功", null);
				}
				// Marks when the ad request starts, picks the bean, then asks for stage 0, the
				// icon image, which comes back as handlerGetIconPic.
				nordetixIcon.startQuestTime = Utils.getTime();
				nordetixIcon.getBean();
				nordetixIcon.sentCountQuestAd();
				nordetixIcon.getAd(nordetixIcon.viewBean, 0);
				break;
			case Constant.handlerGetIconPic: // icon image downloaded, fetch the popup image next
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {

					Logger.d(Constant.RcAdTag, " 自主平台icon 下载icon图片成功 准备下载弹出popup素材", null);
				}
				nordetixIcon.iconBitmap = (Bitmap) msg.obj;
				// Stage 1 requests the popup image for the same bean while the icon bitmap waits
				// in its field.
				nordetixIcon.getAd(nordetixIcon.viewBean, 1);
				break;
			case Constant.handlerGetIconPopPic: // popup image downloaded
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {

					Logger.d(Constant.RcAdTag, " 自主平台icon 下载弹出popup素材成功，开始创建view", null);
				}
				nordetixIcon.popBitmap = (Bitmap) msg.obj;
				if (nordetixIcon.listener != null) {
					nordetixIcon.listener
							.onViewReceiveAd();
				}
				nordetixIcon.createIconAd();

				break;
			case Constant.handlerPopOnclick: // popup clicked
				if (nordetixIcon.myHandler != null
						&& nordetixIcon.myHandler.getIsLogger()) {

					Logger.d(Constant.RcAdTag, " 自主平台icon 弹出popup被点击", null);
				}
				nordetixIcon.sentCountOnclicked();
				nordetixIcon.clickToInsertDB();
				if (nordetixIcon.listener != null) {
					nordetixIcon.listener.onClicked();
				}
				
				
				break;
			default:
				break;
			}

		}
		
	};


	/**
	 * Fills the whole icon box with the icon bitmap and makes it visible. It then prepares the
	 * popup dialog with popBitmap, the link and mode 1 without showing it, and reports and counts
	 * the display.
	 */
	private void createIconAd() {
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView icon = new ImageView(getContext());
		icon.setLayoutParams(adViewLayoutParams);
		icon.setImageBitmap(iconBitmap);
		this.addView(icon);
		this.setVisibility(View.VISIBLE);
		adDialog = new AdDialog(context, popBitmap, viewBean.getLink_url(),
				1, myHandler);
		if (listener != null) {
			listener.onDisplay();
		}
		sentCountDispaly();
	}
	@Override
	public void destory() {
		super.destory();
		if (adDialog != null) {
			adDialog.dismiss();
			adDialog = null;
		}
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (popBitmap != null && !popBitmap.isRecycled()) {
			popBitmap.recycle();
			popBitmap = null;
		}
	}
	@Override
	public void onClick(View v) {
		try {
			// The popup is shown only when a link exists and createIconAd has already built the
			// dialog; any exception from showing is dropped.
			if (viewBean.getLink_url() != null && adDialog != null) {
				adDialog.show();
			}
		} catch (Exception e) {
		}
	}


}
