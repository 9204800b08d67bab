/*
 * Shows a full popup ad in a dialog as soon as its image arrives. MyHandler drives the load: a
 * successful list result picks the ad bean and requests stage 0, the popup image, whose arrival
 * builds and shows the dialog at once. Failures are counted and reported to the listener, and
 * handlerRefreshBanner starts another load from a newly picked bean. destory dismisses the dialog.
 */
package com.nordetix.rcad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.callback.NordetixAdviewListener;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.manager.NordetixHandler;
import com.nordetix.rcad.view.util.Utils;

import java.lang.ref.WeakReference;

public class NordetixPopupView extends BaseView {
	/**
	 * The dialog is created and shown in createPopupAd and kept so destory can dismiss it.
	 */
	private AdDialog dialog = null;
	public NordetixPopupView(Context context, String appKey,
			NordetixAdviewListener listener, String label) {
		super(context, appKey, listener, Constant.typePopup, label);
	}

	@Override
	public void initPopupView() {
		super.initPopupView();
		// The handler is created after the base setup and holds the view weakly, so messages that
		// arrive after the view is collected are ignored.
		myHandler = new MyHandler(this);
	}

	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixPopupView> nordetixPopupView;

		public MyHandler(NordetixPopupView nordetixPopup) {
			nordetixPopupView = new WeakReference<NordetixPopupView>(
					nordetixPopup);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NordetixPopupView nordetixPopup = nordetixPopupView.get();
			if (nordetixPopup == null) {
				return;
			}
			switch (msg.what) {
			case Constant.sessionOtherError: // other error while fetching the list
				if (nordetixPopup.resultBean.getMessage() != null) {
					if (nordetixPopup.myHandler != null
							&& nordetixPopup.myHandler.getIsLogger()) {
						Logger.d(Constant.RcAdTag,
								" 自主平台popup 获取列表 其它错误:"
										+ nordetixPopup.resultBean
												.getMessage(), null);
					}
				}
				nordetixPopup.sentCountFailed();
				if (nordetixPopup.listener != null) {
					nordetixPopup.listener
							.onFailedToReceiveAd(NordetixError.RC_ERROR);
				}
				break;
			case Constant.sessionInvalid: // session invalid
				nordetixPopup.sentCountFailed();
				if (nordetixPopup.myHandler != null
						&& nordetixPopup.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台popup 获取列表 session 失效", null);
				}
				if (nordetixPopup.listener != null) {
					nordetixPopup.listener
							.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
				}
				break;
			case Constant.handlerNOFill: // no fill, retried up to three times
				// getListTime is checked before it is incremented: at 0, 1 or 2 the list is
				// requested again, and at 3 or more the listener gets NO_FILL.
				if (nordetixPopup.getListTime <= 2) {
					nordetixPopup.initView();
				} else {
					if (nordetixPopup.listener != null) {
						if (nordetixPopup.myHandler != null
								&& nordetixPopup.myHandler.getIsLogger()) {
							Logger.d(Constant.RcAdTag, " 自主平台popup 没有广告", null);
						}
						nordetixPopup.listener
								.onFailedToReceiveAd(NordetixError.NO_FILL);
					}
				}
				nordetixPopup.getListTime = nordetixPopup.getListTime + 1;
				nordetixPopup.sentCountFailed();
				break;
			case Constant.handlerIamgeFailed: // image download failed
				if (nordetixPopup.myHandler != null
						&& nordetixPopup.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台popup 图片下载失败", null);
				}
				nordetixPopup.sentCountFailed();
				if (nordetixPopup.listener != null) {
					nordetixPopup.listener
							.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
				}
				break;
			case Constant.handlerListCodeFailed: // list request failed
				nordetixPopup.sentCountFailed();
				if (nordetixPopup.myHandler != null
						&& nordetixPopup.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台popup 取popup列表失败", null);
				}
				if (nordetixPopup.listener != null) {
					nordetixPopup.listener
							.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
				}
				break;
			case Constant.handlerListCodeSucceed: // list received
				nordetixPopup.resultBean = (ResultBean) msg.obj;
				// runTime is multiplied by 1000, so a value of 5 becomes 5000.
				nordetixPopup.displayRunTime = nordetixPopup.resultBean
						.getRunTime() * 1000;
				if (nordetixPopup.myHandler != null
						&& nordetixPopup.myHandler.getIsLogger()) {
					Logger.d(Constant.RcAdTag, " 自主平台popup 获取列表成功", null);
				}
				nordetixPopup.startQuestTime = Utils.getTime();
				nordetixPopup.getBean();
				nordetixPopup.sentCountQuestAd();
				// Stage 0 of the chosen bean is requested, and its image returns as
				// handlerGetPopupPic.
				nordetixPopup.getAd(nordetixPopup.viewBean, 0);
				break;
			case Constant.handlerGetPopupPic: // popup image downloaded
				if (nordetixPopup.myHandler != null
						&& nordetixPopup.myHandler.getIsLogger()) {

					Logger.d(Constant.RcAdTag, " 自主平台popup 下载popup素材成功 准备创建view", null);
				}
				if (nordetixPopup.listener != null) {
					nordetixPopup.listener
							.onViewReceiveAd();
				}
				// onViewReceiveAd is sent before the dialog is built; onDisplay follows inside
				// createPopupAd.
				nordetixPopup.createPopupAd((Bitmap) msg.obj);
				break;
			case Constant.handlerPopOnclick: // popup clicked
				if (nordetixPopup.myHandler != null
						&& nordetixPopup.myHandler.getIsLogger()) {

					Logger.d(Constant.RcAdTag, " 自主平台popup 点击事件", null);
				}
				// The click is stored and counted before the listener is told.
				nordetixPopup.clickToInsertDB();
				nordetixPopup.sentCountOnclicked();
				if (nordetixPopup.listener != null) {
					nordetixPopup.listener.onClicked();
				}
				break;
			case Constant.handlerRefreshBanner: // load the next ad
				// This uses the bean returned by getBean directly rather than the viewBean field.
				nordetixPopup.getAd(nordetixPopup.getBean(), 0);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The dialog is built with mode 2 and shown at once. onDisplay is sent before show, and the
	 * display is counted only if show returns, since any exception skips the rest.
	 */
	private void createPopupAd(Bitmap bitmap) {
		try {
			dialog = new AdDialog(context, bitmap, viewBean.getLink_url(),
					2, myHandler);
			if (listener != null) {
				listener.onDisplay();
			}
			dialog.show();
			sentCountDispaly();
		} catch (Exception e) {
		}
	}

	@Override
	public void destory() {
		super.destory();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
