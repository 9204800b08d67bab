/*
 * Shows a banner ad strip that spans the parent width and is 50 dp tall, driven by messages posted
 * to an inner handler. initBannerView must run first: it creates the handler, works out pixel
 * sizes from screen density and leaves the view invisible. A list-success message stores the
 * result and its run time, picks a bean and requests its image. The image message then builds
 * either a full-size picture or an icon row with text and a download arrow, shows the view and
 * calls runTime. Failure messages hide the view, count the failure and report an error to the
 * listener, while a no-fill message calls initView again until getListTime reaches 3.
 */
package com.nordetix.rcad.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.bean.ResultBean;
import com.nordetix.rcad.view.callback.NordetixAdviewListener;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.manager.NordetixHandler;
import com.nordetix.rcad.view.util.Utils;

import java.lang.ref.WeakReference;

/**
 * banner view
 */
public class NordetixBannerView extends BaseView implements View.OnClickListener {
	
	/**
	 * Last image delivered to the handler, kept so destory can recycle it.
	 */
	private Bitmap bitmap;
	
	public NordetixBannerView(Context context, String key,
			NordetixAdviewListener listener, String label) {
		super(context, key, listener, Constant.typeBanner, label);
		bitmap = null;
	}
	
	/**
	 * Holds the banner only weakly, so a queued message does not keep a discarded view alive;
	 * messages arriving after it is collected are ignored.
	 */
	private static class MyHandler extends NordetixHandler {
		private final WeakReference<NordetixBannerView> nordetixBannerView;
		
		public MyHandler(NordetixBannerView bannerView) {
			this.nordetixBannerView = new WeakReference<NordetixBannerView>(bannerView);
		}
		
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NordetixBannerView nordetixBanner = nordetixBannerView.get();
            if(nordetixBanner != null){
            	switch (msg.what) {
				case Constant.handlerListCodeSucceed://取列表成功 接着取广告
					nordetixBanner.resultBean = (ResultBean) msg.obj;
					// Run time arrives in seconds and is stored in milliseconds, e.g. 30 becomes
					// 30000.
					nordetixBanner.displayRunTime = nordetixBanner.resultBean.getRunTime() * 1000;
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 获取列表成功", null);
					}
                	// Record when the request starts, choose the bean, count the request, then ask
                	// for its image in mode 0, the only mode the banner uses.
                	nordetixBanner.startQuestTime = Utils.getTime();
                	nordetixBanner.getBean();
                	nordetixBanner.sentCountQuestAd();
                    nordetixBanner.getAd(nordetixBanner.viewBean, 0);
					break;
				// A refresh repeats the request steps but keeps the previously stored resultBean
				// and displayRunTime.
				case Constant.handlerRefreshBanner://选择显示哪个广告
                	nordetixBanner.startQuestTime = Utils.getTime();
                	nordetixBanner.getBean();
                	nordetixBanner.sentCountQuestAd();
     				nordetixBanner.getAd(nordetixBanner.viewBean, 0);
					break;
				case Constant.handlerGetBannerPic: //取图片成功 创建view banner
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 获取banner广告成功 创建banner并显示", null);
					}
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onViewReceiveAd();
					}
					// Storing the bitmap in the field lets destory recycle it later.
					nordetixBanner.bitmap = (Bitmap) msg.obj;
					nordetixBanner.createBannerAd(nordetixBanner.bitmap);
					break;
				// Same steps as the picture case, but builds the icon layout instead.
				case Constant.handlerGetBannerIconPic: //取图片成功 创建view banner  图标广告
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 获取banner(icon)广告成功 创建banner并显示", null);
					}
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onViewReceiveAd();
					}
					nordetixBanner.bitmap = (Bitmap) msg.obj;
					nordetixBanner.createBanneIconAd(nordetixBanner.bitmap);
					break;
				case Constant.handlerListCodeFailed:// 取banner列表失败
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 取banner列表失败", null);
					}
					// Each failure branch hides the banner and counts the failure before telling
					// the listener which error occurred.
					nordetixBanner.setVisibility(View.GONE);
	                nordetixBanner.sentCountFailed();
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.RCAD_LIST_FAILED);
					}
					break;
				case Constant.handlerIamgeFailed://图片下载失败
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 图片下载失败", null);
					}
	                nordetixBanner.setVisibility(View.GONE);
		            nordetixBanner.sentCountFailed();

					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.RC_IMAGHE_FALILED);
					}
					break;
				case Constant.handlerNOFill://没有广告
					// At 3 or more the listener hears NO_FILL; below that initView starts another
					// attempt. Either way the view hides, the failure is counted and getListTime
					// goes up, so starting from 0 the fourth no-fill is the first one reported.
					if (nordetixBanner.getListTime >= 3) {
						if (nordetixBanner.listener != null) {
							nordetixBanner.listener.onFailedToReceiveAd(NordetixError.NO_FILL);
						}
					}else{
						nordetixBanner.initView();
					}
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 没有广告", null);
					}
					nordetixBanner.setVisibility(View.GONE);
		            nordetixBanner.sentCountFailed();
					nordetixBanner.getListTime++;
					break;
				case Constant.sessionInvalid://session失效
					if(nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 获取列表 session 失效", null);
					}
					nordetixBanner.setVisibility(View.GONE);
		            nordetixBanner.sentCountFailed();
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.SESSION_INVALIB);
					}
					break;
				case Constant.sessionOtherError:
					// The server message is logged only when one is present.
					if(nordetixBanner.resultBean.getMessage()!=null && nordetixBanner.myHandler != null && nordetixBanner.myHandler.getIsLogger()){
						Logger.d(Constant.RcAdTag, " 自主平台banner 获取列表 其它错误:"+nordetixBanner.resultBean.getMessage(), null);
					}
		            nordetixBanner.sentCountFailed();
		            nordetixBanner.setVisibility(View.GONE);
					if (nordetixBanner.listener != null) {
						nordetixBanner.listener.onFailedToReceiveAd(NordetixError.RC_ERROR);
					}
					break;
				}
            }
        }
    }

	/**
	 * 创建banner广告
	 * @param bitmap
	 */
	private void createBannerAd(Bitmap bitmap) {
		// Clears the previous ad so repeated refreshes do not stack images.
		removeAllViews();
		
		RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		ImageView imageView = new ImageView(getContext());
		imageView.setLayoutParams(adViewLayoutParams);
		imageView.setImageBitmap(bitmap);
		this.addView(imageView);
		
		// The display is counted and reported only after the image is attached, and runTime is
		// called last.
		this.setVisibility(View.VISIBLE);
		
		sentCountDispaly();
		if(listener != null){
			listener.onDisplay();
		}
		runTime();
	}
	
	/**
	 * 创建图标广告
	 * @param bitmap
	 */
	@SuppressWarnings("deprecation")
	private void createBanneIconAd(Bitmap bitmap) {
		removeAllViews();
		
		// Square icon of iconSide pixels (45 dp), pinned left and centred vertically; iconSide is
		// set in initBannerView.
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(iconSide,
				iconSide);
		iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		ImageView imageView = new ImageView(getContext());

		imageView.setLayoutParams(iconLayoutParams);

		imageView.setImageBitmap(bitmap);
		
		this.addView(imageView);
		
		// The text spans the whole banner and is centred, in white on the dark background, cut
		// with an ellipsis after three lines.
		RelativeLayout.LayoutParams wordLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		wordLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		TextView textView  = new TextView(getContext());
		textView.setTextColor(ColorStateList.valueOf(Color.WHITE));
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setMaxLines(3);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER);
		textView.setLayoutParams(wordLayoutParams);
		textView.setText(viewBean.getText());
		
		this.addView(textView);
		
		ImageView downloadIcon = new ImageView(getContext());
		//用资源文件中的图片
		Bitmap downloadpng = getImageFromAssetFile("download.png");
		
		downloadIcon.setImageBitmap(downloadpng);
		
		// The download arrow mirrors the left icon on the right edge.
		RelativeLayout.LayoutParams lpDownloadIcon = new RelativeLayout.LayoutParams(
				iconSide, iconSide);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL);
		downloadIcon.setLayoutParams(lpDownloadIcon);
		
		this.addView(downloadIcon);
				
		this.setVisibility(View.VISIBLE);
		
		sentCountDispaly();
		if(listener != null){
			listener.onDisplay();
		}
		runTime();
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing unless the current bean has a link; otherwise the listener, counters
		// and click record are updated before the link is opened.
		if(viewBean.getLink_url() != null){
			if (myHandler != null && myHandler.getIsLogger()) {
				Logger.d(Constant.RcAdTag, " 自主平台banner 被点击", null);
			}
			if(listener != null){
				listener.onClicked();
			}
			sentCountOnclicked();
			clickToInsertDB();
			Utils.enterPage(viewBean.getLink_url(), context);
		}
		
	}
	
	@Override
	public void initBannerView() {
		super.initBannerView();
		// Messages can only be handled after this call creates the handler.
		myHandler = new MyHandler(NordetixBannerView.this);
		mScale = getContext().getResources().getDisplayMetrics().density;

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		this.screenWidth = d.getWidth();
		// dp are converted to pixels with rounding, e.g. at density 2.0 the height is (int) 100.5
		// = 100 and the icon side is (int) 90.5 = 90.
		height = (int) (50 * mScale + 0.5f);
		iconSide = (int) (45 * mScale + 0.5f);

		RelativeLayout.LayoutParams paramsNordetixAdView = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		this.setLayoutParams(paramsNordetixAdView);
		// Alpha 0xbf is about 75% opaque; the view stays invisible until an ad is built.
		this.setBackgroundColor(0Xbf22202f);
		this.setVisibility(View.INVISIBLE);
		
		// The whole banner area is the click target.
		this.setOnClickListener(this);
	}
	
	@Override
	public void destory() {
		super.destory();
		if (myHandler != null && myHandler.getIsLogger()) {
			Logger.d(Constant.RcAdTag, " 自主平台banner destory banner view", null);
		}
		// Recycles only a live bitmap and clears the field, so a second destory skips it.
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	

}
