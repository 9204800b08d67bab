/*
 * Builds and shows a full-screen promotional dialog entirely in code: an app icon, title, short
 * description, a large image and a download button over a translucent dark backdrop. onCreate
 * reads the screen size, decides portrait or landscape from whether height exceeds width, sizes
 * the window, then builds the view tree through getFullView. getFullView picks the vertical or
 * horizontal content builder and overlays the icon and a close button on it. Artwork is loaded as
 * classpath resources and scaled to the screen's width in portrait or height in landscape. Tapping
 * the close button dismisses the dialog; tapping any other listened view reports and opens the
 * link.
 */
package com.nordetix.rcad.view;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.util.Utils;

import java.io.InputStream;

/**
 * 全屏广告
 */
public class FullAdDialog extends Dialog implements android.view.View.OnClickListener{
	
	/**
	 * Set in getFullView; onClick compares the clicked view to this exact instance to tell closing
	 * apart from every other tap.
	 */
	private ImageView closeBtn;

	private int closeSide = 1;
	/**
	 * Stay zero until onCreate fills them, and every sizing method below reads them, so the view
	 * builders must not run earlier.
	 */
	private int screenWidth = 0,screenHeight = 0;
	private Context context = null;
	private DisplayMetrics dm = null;
	
	private Bitmap iconBtp = null;
	private Bitmap backBtp = null;
	
	private String app_name,text;
	/**
	 * Zero selects the "free" button artwork; any other value selects the other artwork.
	 */
	private int is_pay = 0;
	
	private Window window = null;

	private String link_url = null;//下载地址

	private ImageView image = null;

	private float mScale = 1.0f;
	
	/**
	 * True only when height is strictly greater than width, so a square screen is laid out as
	 * landscape.
	 */
	private boolean isVertical = true;
	
	private int type = 0;

	/**
	 * Side length in pixels of the square icon backdrop, set in onCreate before getFullView; it
	 * also drives the content's top margin and the title's left margin.
	 */
	private int iconBackside = 0;

	/**
	 * Receives a Constant.handlerPopOnclick message carrying link_url on each non-close tap.
	 */
	private final Handler handler;	
	
	/**
	 * Only stores the arguments; no views exist until onCreate runs.
	 */
	public FullAdDialog(Context context,Bitmap imageBtp,Bitmap iconBtp,String app_name,String text,int is_pay,String link_url,Handler handler) {
		super(context);
		this.context = context;
		this.backBtp = imageBtp;
		this.iconBtp = iconBtp;
		this.text = text;
		this.app_name = app_name;
		this.is_pay = is_pay;
		this.link_url = link_url;
		this.handler = handler;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		window = getWindow();
		// Window features must be requested before setContentView, which is why this comes first
		// in onCreate.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		dm = new DisplayMetrics();
		// Replaces the freshly created DisplayMetrics with the resources' own instance, so the
		// object from the previous line is never read.
		dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		mScale = getContext().getResources().getDisplayMetrics().density;

		// Must follow the size reads above, since it compares screenHeight and screenWidth.
		isVertical = isVertical_Horizontal();//判断是横屏还是竖屏

		initFullView();
		
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(0xBF22202F);
		if(isVertical){
			// Example: portrait 480x800 falls in (480, 800], giving 480/5.4 = 88; portrait
			// 720x1280 gives 720/5.8 = 124.
			if(screenHeight <= 800 && screenHeight >480){
				iconBackside = (int) (screenWidth/5.4);
			}else{
				iconBackside = (int) (screenWidth/5.8);
			}
			layout.setGravity(Gravity.CENTER_VERTICAL);
		}else{
			// Example: landscape 1280x720 gives 720/6 = 120; landscape 800x480 gives 480/5.4 = 88.
			if(screenHeight > 480){
				iconBackside = screenHeight/6;
			}else{
				iconBackside = (int) (screenHeight/5.4);
			}
			
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		// The root is 30 pixels shorter than the screen; the panel from getFullView sits inside
		// it, centred vertically in portrait and horizontally in landscape.
		setContentView(layout,new RelativeLayout.LayoutParams(screenWidth, screenHeight-30));
		layout.addView(getFullView());
	}

	private void initFullView() {
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.width = screenWidth;
		layout.height = screenHeight;
		layout.gravity = Gravity.CENTER;
		window.setAttributes(layout);
	}

	@SuppressLint("NewApi")
	public View getFullView(){
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = null;
		if(isVertical) {
			layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}else{
			// Integer math, multiplied before dividing: a 720-pixel-high screen gives 720*85/72 =
			// 850 pixels of panel width.
			layoutParams = new RelativeLayout.LayoutParams(screenHeight*85/72, LayoutParams.MATCH_PARENT);
		}
		layout.setLayoutParams(layoutParams);
		
		View view = null;
		if(isVertical){
			view = getContentVerticalView();
		}else{
			view = getContentHorizontalView();
		}
		
		RelativeLayout.LayoutParams viewlayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Pushing the content down by half the icon size lets the icon, added after it and so
		// drawn on top, straddle its top edge.
		viewlayoutParams.topMargin = iconBackside/2;
		view.setLayoutParams(viewlayoutParams);
		view.setOnClickListener(this);
		layout.addView(view);
		
		View iconVIew = getIconView();
		iconVIew.setOnClickListener(this);
		layout.addView(iconVIew);
		
		closeBtn = new ImageView(context);
		closeBtn.setOnClickListener(this);
		
		RelativeLayout.LayoutParams closeLayoutParams = null;
		// Both sides within 480..800 use the image's own size; both at least 480 with either above
		// 800 use 60x60 pixels; anything smaller uses 30x30.
		if(screenWidth >= 480 && screenHeight >= 480){
			if(screenWidth <= 800 && screenHeight <= 800){
				closeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}else{
				closeLayoutParams = new RelativeLayout.LayoutParams((int)(30*2),(int)(30*2));
			}
		}else{
			closeLayoutParams = new RelativeLayout.LayoutParams(30,30);
		}
		// 11 and 10 are RelativeLayout's ALIGN_PARENT_RIGHT and ALIGN_PARENT_TOP, pinning the
		// close button to the panel's top-right corner.
		closeLayoutParams.addRule(11);
		closeLayoutParams.addRule(10);
		
		closeBtn.setLayoutParams(closeLayoutParams);
		// If the resource cannot be loaded this receives null and the button shows no image.
		closeBtn.setImageBitmap(getImageFromAssetFile("close_btn.png"));
		layout.addView(closeBtn);
		
		return layout;
	}
	
	/**
	 * Stacks a square backdrop of iconBackside pixels with the app icon centred at 87% of that
	 * size, e.g. 124 gives a 107-pixel icon.
	 */
	public View getIconView(){
		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconBackside,iconBackside);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetFile("icon_bg.png")));
		layout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		ImageView Icon = new ImageView(context);
		int iconSide = (int) (iconBackside*0.87);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(iconSide,iconSide);
		Icon.setLayoutParams(layoutParams2);
		Icon.setImageBitmap(iconBtp);
		layout.addView(Icon);
		
		return layout;
	}
	
	@SuppressLint("NewApi")
	public View getContentVerticalView(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(7, 4, 7, 4);
		// The background is rescaled by getMatrixBitmap so it spans the screen width in portrait.
		layout.setBackgroundDrawable(new BitmapDrawable(getMatrixBitmap(getImageFromAssetFile("vertical_bg.png"))));
		
		TextView title = new TextView(context);
		title.setText(app_name);
		title.setTextColor(Color.BLACK);
		
		if(screenHeight > 800 ){
			title.setTextSize(24);
		}else{
			title.setTextSize(18);
		}
		
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Leaves room on the left for the icon that overlaps this panel's top-left area.
		titleParams.leftMargin = iconBackside + 5; 
		title.setLayoutParams(titleParams);
		layout.addView(title);
		
		ImageView lineView = new ImageView(context);
		lineView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		lineView.setImageBitmap(getImageFromAssetFile("line.png"));
		layout.addView(lineView);
		
		TextView message = new TextView(context);
		message.setText(text);
		// Long descriptions are cut at two lines so the image and button stay on screen.
		message.setMaxLines(2);
		message.setTextColor(Color.BLACK);
		message.setPadding(5, 0, 5, 0);
		
		if(screenHeight > 800 ){
			message.setTextSize(20);
		}else{
			message.setTextSize(14);
		}
		layout.addView(message);

		ImageView contentView = new ImageView(context);
		LinearLayout.LayoutParams contenLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		contenLayout.gravity = Gravity.CENTER_VERTICAL;
		contentView.setImageBitmap(getMatrixBitmap(backBtp));
		contentView.setLayoutParams(contenLayout);
		layout.addView(contentView);
		
		Button download_btn = new Button(context);
		// Button spans 98% of screen width and is 16% of it tall: on a 720-pixel width that is
		// 705x115 pixels.
		int w = (int) (screenWidth*0.98);
		int h = (int) (screenWidth*0.16);
		LinearLayout.LayoutParams btnlayoutParams = new LinearLayout.LayoutParams(w,h);
		if(screenWidth < 480){
			// On narrow screens the negative margin pulls the button 10 pixels up into the image
			// above it.
			btnlayoutParams.topMargin = -10;
		}
		btnlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		download_btn.setLayoutParams(btnlayoutParams);
		if(is_pay == 0){
			download_btn.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetFile("vertical_btn_free.png")));
		}else{
			download_btn.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetFile("vertical_btn.png")));
		}
		download_btn.setText(Utils.getDownLoadName());
		download_btn.setTextColor(Color.WHITE);
		if(screenWidth > 480){
			download_btn.setTextSize(24);
		}else{
			download_btn.setTextSize(18);
		}
		download_btn.setOnClickListener(this);
		layout.addView(download_btn);
		
		return layout;
	}
	
	@SuppressLint("NewApi")
	public View getContentHorizontalView(){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(7, 4, 9, 4);
		layout.setBackgroundDrawable(new BitmapDrawable(getMatrixBitmap(getImageFromAssetFile("horizontal_bg.png"))));
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(context);
		title.setText(app_name);
		title.setTextColor(Color.BLACK);
		RelativeLayout rl = new RelativeLayout(context);
		if(screenHeight > 800 ){
			title.setTextSize(24);
		}else{
			title.setTextSize(18);
		}
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Only taller landscape screens get the 15-pixel top gap; the same 480 threshold drives
		// the message margin, text size and image offset below.
		if(screenHeight > 480){
			titleParams.topMargin = 15;
		}
		titleParams.leftMargin = iconBackside + 5; 
		title.setLayoutParams(titleParams);
		relativeLayout.addView(title);
		
		Button download_btn = new Button(context);
		RelativeLayout.LayoutParams btnlayoutParams = null;
		// Fixed pixel sizes in three height tiers: above 480 gives 250x70, 320 or less gives
		// 150x45, anything between gives 200x60.
		if(screenHeight > 480){
			btnlayoutParams = new RelativeLayout.LayoutParams(250,70);
		}else if(screenHeight <= 320){
			btnlayoutParams = new RelativeLayout.LayoutParams(150,45);
		}else{
			btnlayoutParams = new RelativeLayout.LayoutParams(200,60);
		}
		// Anchors the button to the header's top-right, opposite the title.
		btnlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		download_btn.setLayoutParams(btnlayoutParams);
		if(is_pay == 0){
			download_btn.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetFile("horizontal_btn_free.png")));
		}else{
			download_btn.setBackgroundDrawable(new BitmapDrawable(getImageFromAssetFile("horizontal_btn.png")));
		}
		download_btn.setText(Utils.getDownLoadName()+" ");
		download_btn.setTextColor(Color.WHITE);
		download_btn.setTextSize(13);
		download_btn.setOnClickListener(this);
		relativeLayout.addView(download_btn);
		layout.addView(relativeLayout);
		
		ImageView lineView = new ImageView(context);
		lineView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		lineView.setImageBitmap(getImageFromAssetFile("line.png"));
		layout.addView(lineView);
		
		TextView message = new TextView(context);
		message.setText(text);
		message.setMaxLines(2);
		message.setTextColor(Color.BLACK);
		message.setPadding(5, 0, 5, 0);
		
		LinearLayout.LayoutParams messageLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		if(screenHeight > 480){
			messageLayout.topMargin = 10;
		}
		message.setLayoutParams(messageLayout);
		if(screenHeight > 480){
			message.setTextSize(16);
		}else{
			message.setTextSize(14);
		}
		layout.addView(message);
		
		ImageView contentView = new ImageView(context);
		LinearLayout.LayoutParams contenLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		contenLayout.gravity = Gravity.TOP;
		if(screenHeight > 480){
			// On taller screens the image is pulled 40 pixels up into the space above it.
			contenLayout.topMargin = -40;
		}
		contentView.setLayoutParams(contenLayout);
		
		contentView.setImageBitmap(getMatrixBitmap(backBtp));
		layout.addView(contentView, contenLayout);
		
		return layout;
		
	}
	
	/**
	 * Scales uniformly by one factor, screen width over bitmap width in portrait or screen height
	 * over bitmap height in landscape; a 360-pixel-wide image on a 720-pixel portrait screen is
	 * doubled. The bitmap must be non-null.
	 */
	public Bitmap getMatrixBitmap(Bitmap imageBitMap){
		float scaleWidth  = ((float) screenWidth / imageBitMap.getWidth());
		float scaleHight = ((float) screenHeight / imageBitMap.getHeight());
		Matrix m = new Matrix();
		if(isVertical){
			m.postScale(scaleWidth,scaleWidth);
		}else{
			m.postScale(scaleHight,scaleHight);
		}
		
		Bitmap resizedBitmap = Bitmap.createBitmap(imageBitMap, 0, 0,imageBitMap.getWidth(), imageBitMap.getHeight(), m, true);
		return resizedBitmap;
	}
	
	/**
	 * Scales both axes by the same whole-number factor, so 2 doubles each dimension and 1 yields
	 * the same size.
	 */
	public Bitmap getMatrixBitmap(Bitmap imageBitMap,int scale){
		Matrix m = new Matrix();
		m.postScale(scale,scale);
		
		Bitmap resizedBitmap = Bitmap.createBitmap(imageBitMap, 0, 0,imageBitMap.getWidth(), imageBitMap.getHeight(), m, true);
		return resizedBitmap;
	}
	
	/**
	 * Reads the stored screen size, so it returns false until onCreate has set those fields.
	 */
	protected boolean isVertical_Horizontal() {
		if(screenHeight > screenWidth){
			return true;
		}else{
			return false;
		}
	}
	
	private Bitmap getImageFromAssetFile(String fileName) {
	    Bitmap image = null;
	    try {
	         // A relative name resolves against this class's package on the classpath.
	         InputStream is= getClass().getResourceAsStream(fileName);
	         image = BitmapFactory.decodeStream(is);
	         is.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return image;
	}
	
	@Override
	public void onClick(View v) {
		// Only the close button dismisses; the content panel, icon and download button all fall
		// through to the link branch.
		if(v==closeBtn){
			dismiss();
		}else{
			// The handler is notified before the page is opened, with the link as the message
			// object.
			handler.obtainMessage(Constant.handlerPopOnclick, link_url).sendToTarget();
			Utils.enterPage(link_url, context);
		}
	}

}
