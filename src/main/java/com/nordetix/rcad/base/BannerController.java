package com.nordetix.rcad.base;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.constants.AdType;

public class BannerController extends AdController {

	boolean debuggable = true;
	static String TAG = BannerController.class.getSimpleName();

	public BannerController(RcAd rcad) {
		super(rcad);
	}
	
	@Override
	protected void showAd() {
		super.showAd();
		addView();
	}

	@Override
	protected void preShowAd(View view) {
		// With more than one child the new view fills the parent and child 0 is raised above it;
		// otherwise it is added with zero height.
		if(RcAd != null) {
			if(RcAd.getChildCount() > 1) {
				RcAd.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				RcAd.bringChildToFront(RcAd.getChildAt(0));
			} else {
				RcAd.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
			}
		}
	}
	
	private void addView() {
		final Ad cad = getReceivedAd().getAd();
		final View view = (View) cad.getView();
		if (RcAd != null) {
			// Replaces whatever is shown so only the new ad view remains.
			if (RcAd.getChildCount() > 0) {
				RcAd.removeAllViews();
			}
			RcAd.addView(view);
		}
	}
	
	private void addViewWithAnimation() {
		final Ad cad = getReceivedAd().getAd();
		final View view = (View) cad.getView();
		if (RcAd == null) {
			return;
		}
		
		// With no children the view is added directly, without animation.
		if (RcAd.getChildCount() == 0) {
			if (RcAd.getChildCount() > 0) {
				RcAd.removeAllViews();
			}
			RcAd.addView(view);
		}else {
			// Fades the old content to 40%, swaps in the new view when the fade ends, then fades
			// from 30% to full.
			final AlphaAnimation in = new AlphaAnimation(0.3f, 1f);
			in.setDuration(300);
			AlphaAnimation out = new AlphaAnimation(1f, 0.4f);
			out.setDuration(300);
			out.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (RcAd.getChildCount() > 0) {
						RcAd.removeAllViews();
					}
					RcAd.addView(view);
					RcAd.startAnimation(in);
				}
			});
			RcAd.setAnimation(out);
		}
	}

	@Override
	protected AdType getAdType() {
		return AdType.BANNER;
	}
	
}
