/*
 * Shows a bitmap ad in a borderless dialog with a transparent background and a close button in its
 * top-right corner. onCreate reads the screen size and density, picks popup sizes by orientation,
 * then builds one of two layouts by type. Type 1 sizes the window to the bitmap scaled to screen
 * width and draws a background asset behind it. Type 2 uses a fixed-size popup with the image
 * centred. Tapping close dismisses the dialog; tapping the image sends a
 * Constant.handlerPopOnclick message carrying the link to the handler, then calls Utils.enterPage
 * with it.
 */
package com.nordetix.rcad.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.util.Utils;

import java.io.InputStream;

public class AdDialog extends Dialog implements View.OnClickListener {

	private ImageView closeBtn;

	private int closeSide = 1;

	// 屏幕信息
	private int screenWidth = 0; // 手机屏幕宽度
	private int screenHeight = 0;// 手机屏幕高度

	// 图标弹出窗口信息
	private int popWidth = 0; // 弹出窗口内容宽度
	private int popHeight = 0; // 弹出窗口内容高度
	private int popImageWidth = 0;// 图片宽度
	private int popImageHeigth = 0;// 图片高度

	private Context context = null;
	private DisplayMetrics dm = null;

	private Bitmap bitmap = null;
	private Window window = null;

	private String link_url = null;
	private ImageView image = null;

	private float mScale = 1;

	// dialog type
	private int type = 0;

	private final Handler handler;

	public AdDialog(Context context, Bitmap bitmap, String link_url, int type,Handler handler) {
		super(context);
		this.context = context;
		this.bitmap = bitmap;
		this.type = type;
		this.link_url = link_url;
		this.handler=handler;
	}

	// 设置窗口显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		window = getWindow(); // 得到对话框
		// requestFeature must run before setContentView, which is called further down in this
		// method.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置窗口背景
		dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		mScale = this.getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 2.0, 40 dp gives (int) 80.5, which is 80
		// px.
		closeSide = (int) (40 * mScale + 0.5f);

		// 按屏幕方向确定弹窗尺寸
		if (isVertical_Horizontal()) {
			// In portrait the popup is 260x400 dp. At density 2.0 that gives a 520x800 px window.
			popWidth = (int) (260 * mScale + 0.5f);
			popHeight = (int) (400 * mScale + 0.5f);

			// The margins are raw pixels, not dp, so at density 2.0 the image area is 480x770 px.
			popImageWidth = popWidth - 40;
			popImageHeigth = popHeight - 30;

		} else {
			// In landscape, at density 1.5, this gives (int) 600.5 by (int) 360.5, which is
			// 600x360 px, and the image area below is 570x340 px.
			popWidth = (int) (400 * mScale + 0.5f);
			popHeight = (int) (240 * mScale + 0.5f);

			popImageWidth = popWidth - 30;
			popImageHeigth = popHeight - 20;
		}

		// Any other type leaves the dialog with no content view and no window sizing.
		if (type == 1) {
			this.setContentView(getIconPopContentView());
			initIconPopView();
		} else if (type == 2) {
			this.setContentView(getPopupView());
			initPopView();
		}
	}

	// 初始化窗口属性
	private void initIconPopView() {
		// 此处还要考虑屏幕的大小
		int width = getMatrixBitmap(bitmap).getWidth();
		int height = getMatrixBitmap(bitmap).getHeight();

		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.width = width;
		layout.height = height;
		layout.gravity = Gravity.CENTER;

		window.setAttributes(layout);
	}

	private void initPopView() {
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.width = popWidth;
		layout.height = popHeight;
		layout.gravity = Gravity.CENTER;
		window.setAttributes(layout);
	}

	// get popwindow content view
	public View getPopupView() {
		// 根布局
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(popWidth, popHeight);
		layout.setLayoutParams(layoutParams);
		// 初始化
		image = new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(popImageWidth,
				popImageHeigth);
		imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		image.setLayoutParams(imageLayoutParams);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		layout.addView(image);
		// 关闭按钮
		closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSide, closeSide);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(closeLayoutParams);
		closeBtn.setImageBitmap(getImageFromAssetFile("popup_close_btn.png"));
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);

		return layout;
	}

	// this methods only for dialog type is v
	@SuppressWarnings("deprecation")
	public View getIconPopContentView() {
		// 根布局
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundDrawable(new BitmapDrawable(
				getImageFromAssetFile("dialog_v_bg.png")));
		// 初始化
		image = new ImageView(context);
		RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(imageLayoutParams);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(this);
		layout.addView(image);
		// 关闭按钮
		closeBtn = new ImageView(context);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(closeSide, closeSide);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtn.setLayoutParams(closeLayoutParams);
		closeBtn.setImageBitmap(getImageFromAssetFile("popup_close_btn.png"));
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);

		return layout;
	}

	// 使bitmap适应屏幕
	public Bitmap getMatrixBitmap(Bitmap imageBitMap) {
		// Both axes use the same factor, so the aspect ratio is kept. createBitmap with filter set
		// to true smooths the scaled pixels.
		float scaleWidth = ((float) screenWidth / imageBitMap.getWidth());
		Matrix m = new Matrix();
		m.postScale(scaleWidth, scaleWidth);
		Bitmap resizedBitmap = Bitmap.createBitmap(imageBitMap, 0, 0,
				imageBitMap.getWidth(), imageBitMap.getHeight(), m, true);
		return resizedBitmap;
	}

	protected boolean isVertical_Horizontal() {
		// True only when height is strictly greater than width, so a square screen gets the
		// landscape sizes.
		return screenHeight > screenWidth;
	}

	private Bitmap getImageFromAssetFile(String fileName) {
		Bitmap image = null;
		try {
			// The relative name resolves against this class's package. Any failure, including a
			// missing asset, is printed and null is returned.
			InputStream is = getClass().getResourceAsStream(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	public void onClick(View v) {
		if (v == closeBtn) {
			this.dismiss();
		} else if (v == image) {
			// The message is sent before enterPage, so the handler learns of the click even if
			// opening the link fails. An image tap does not dismiss the dialog.
			handler.obtainMessage(Constant.handlerPopOnclick, link_url).sendToTarget();
			Utils.enterPage(link_url,context);
		}
	}

}
