/*
 * Shows a full-screen ad as a dialog once two images have been fetched, one after the other.
 * initFullScreenView creates the handler that receives every result. A list-success message stores
 * the result and run time, picks a bean and requests image 0, the icon. The icon message stores it
 * and requests image 1, the background, and the background message notifies the listener and
 * builds the dialog from both images and the bean. The dialog is handed the same handler, whose
 * click message counts and records the click, while failures count and report an error, and a
 * no-fill retries through initView until getListTime reaches 3.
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

/**
 * 全屏view
 */
public class NordetixFullScreenView extends BaseView {

	/**
	 * The dialog and both images are held until destory dismisses the dialog and recycles the
	 * images.
	 */
	private FullAdDialog dialog;
	private Bitmap backgroundBitmap;
	private Bitmap iconBitmap;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param key
	 * @param listener
	 * @param label
	 */
	public NordetixFullScreenView(Context context, String key,
			NordetixAdviewListener listener, String label) {
		super(context, key, listener, Constant.typeFull,
				label);
		System.out.println("--------NordetixFullScreenView---");
	}
	
	/**
	 * Weak reference so a pending message does not keep a discarded view alive; messages are
	 * dropped once it is collected.
	 */
	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixFullScreenView> nordetixFullScreenView;
		
		public MyHandler(NordetixFullScreenView fullView) {
			this.nordetixFullScreenView = new WeakReference<NordetixFullScreenView>(fullView);
		}
		
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NordetixFullScreenView nordetixFullScreen = nordetixFullScreenView.get();
            if(nordetixFullScreen != null){
			switch (msg.what) {
			case Constant.handlerListCodeSucceed:// 取列表成功 接着取广告
				nordetixFullScreen.resultBean = (ResultBean) msg.obj;
				// Seconds converted to milliseconds, e.g. 10 becomes 10000.
				nordetixFullScreen.displayRunTime = nordetixFullScreen.resultBean
						.getRunTime() * 1000;
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 获取列表成功",
							null);
				}
				nordetixFullScreen.startQuestTime = Utils.getTime();
				nordetixFullScreen.getBean();
				nordetixFullScreen.sentCountQuestAd();
				nordetixFullScreen.getAd(nordetixFullScreen.viewBean, 0);
				break;
			// The click is counted and stored in the database before the listener is told.
			case Constant.handlerPopOnclick:// 点击Full_Screen
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台icon 弹出popup被点击",
							null);
				}
				nordetixFullScreen.sentCountOnclicked();
				nordetixFullScreen.clickToInsertDB();
				if (nordetixFullScreen.listener != null) {
					nordetixFullScreen.listener.onClicked();
				}
				break;
			case Constant.handlerGetFullIconPic:// 下载icon图片成功 下载背景图片
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 下载icon图片成功 准备下载弹出popup素材",
							null);
				}
				nordetixFullScreen.iconBitmap = (Bitmap) msg.obj;
				// Mode 1 requests the background, so it is fetched only after the icon has
				// arrived.
				nordetixFullScreen.getAd(nordetixFullScreen.viewBean, 1);
				break;
			case Constant.handlerGetFullBackPic:// 下载背景图片成功，开始创建view
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 下载弹出popup素材成功，开始创建view",
							null);
				}
				nordetixFullScreen.backgroundBitmap = (Bitmap) msg.obj;
				if (nordetixFullScreen.listener != null) {
					nordetixFullScreen.listener.onViewReceiveAd();
				}
				// Both bitmaps are set by now, since this message follows the icon step.
				nordetixFullScreen.createDialog();
				break;
			case Constant.handlerListCodeFailed:// 取FullScreen列表失败
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 取FullScreen列表失败",
							null);
				}
				// Unlike the banner, failures here change no visibility; they only report and
				// count.
				if (nordetixFullScreen.listener != null) {
					nordetixFullScreen.listener
							.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
				}
				nordetixFullScreen.sentCountFailed();
				break;
			case Constant.handlerIamgeFailed:// 图片下载失败
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 图片下载失败",
							null);
				}
				nordetixFullScreen.sentCountFailed();
				if (nordetixFullScreen.listener != null) {
					nordetixFullScreen.listener
							.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
				}
				break;
			case Constant.handlerNOFill:// 没有广告
				// At 3 or more the listener gets NO_FILL, otherwise initView tries again;
				// getListTime increases in both cases, so starting from 0 the fourth no-fill is
				// reported.
				if (nordetixFullScreen.getListTime >= 3) {
					if (nordetixFullScreen.listener != null) {
						nordetixFullScreen.listener
								.onFailedToReceiveAd(NordetixError.NO_FILL);
					}
				} else {
					nordetixFullScreen.initView();
				}
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 没有广告",
							null);
				}
				nordetixFullScreen.sentCountFailed();
				nordetixFullScreen.getListTime++;
				break;
			case Constant.sessionInvalid:// session失效
				if (nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 获取列表 session 失效",
							null);
				}
				if (nordetixFullScreen.listener != null) {
					nordetixFullScreen.listener
							.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
				}
				nordetixFullScreen.sentCountFailed();
				break;
			case Constant.sessionOtherError:
				// The server message is logged only when present.
				if (nordetixFullScreen.resultBean.getMessage() != null
						&& nordetixFullScreen.myHandler != null
						&& nordetixFullScreen.myHandler.getIsLogger()) {
					Logger.d(
							Constant.RcAdTag,
							" 自主平台FullScreen 获取列表 其它错误:"
									+ nordetixFullScreen.resultBean
											.getMessage(), null);
				}
				if (nordetixFullScreen.listener != null) {
					nordetixFullScreen.listener
							.onFailedToReceiveAd(NordetixError.RC_ERROR);
				}
				nordetixFullScreen.sentCountFailed();
				break;
			}
          }
		}
	}
	
	@Override
	public void initFullScreenView() {
		super.initFullScreenView();
		// The handler must exist before any fetch result can be delivered.
		myHandler = new MyHandler(NordetixFullScreenView.this);
	}

	
	/**
	 * 创建dialog
	 */
	private void createDialog() {
		// The dialog is shown only when both images, the bean and the handler exist; otherwise
		// nothing is displayed or counted. An exception while building or showing it ends the
		// method without display callbacks.
		try {
			if (backgroundBitmap != null && iconBitmap != null
					&& viewBean != null && myHandler != null) {
				dialog = new FullAdDialog(context, backgroundBitmap,
						iconBitmap, viewBean.getApp_name(),
						viewBean.getText(), viewBean.getIs_pay(),
						viewBean.getLink_url(), myHandler);

				dialog.show();
				if (listener != null) {
					listener.onDisplay();
				}
				sentCountDispaly();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void destory() {
		super.destory();
		// The dialog is dismissed before its bitmaps are recycled, so it no longer draws them.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Each bitmap is recycled once and its field cleared, so repeated destory calls skip it.
		if (backgroundBitmap != null && backgroundBitmap.isRecycled() == false) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		if (iconBitmap != null && iconBitmap.isRecycled() == false) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}


}
