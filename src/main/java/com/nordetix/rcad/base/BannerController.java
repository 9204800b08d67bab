/*
 * Controls banner placements. It fills the hosting RcAd with the received ad's view on showAd,
 * after the base controller's own handling. It removes any children already present. preShowAd
 * lets a new view be added and laid out while the current banner stays in front, or with zero
 * height when there is at most one child.
 */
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

	public BannerController(RcAd rcAd) {
		super(rcAd);
	}
	
	@Override
	protected void showAd() {
		super.showAd();
		addView();
	}

	@Override
	protected void preShowAd(View view) {
		// With two or more children, the new view is added at full size and the first child is
		// brought back to the front, so the new view stays covered. Otherwise it is added with
		// zero height and takes no visible space.
		if(rcAd != null) {
			if(rcAd.getChildCount() > 1) {
				rcAd.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				rcAd.bringChildToFront(rcAd.getChildAt(0));
			} else {
				rcAd.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
			}
		}
	}
	
	private void addView() {
		// Requires a received ad whose getView() result is a View; a null received ad or a
		// non-View object throws here.
		final Ad cad = getReceivedAd().getAd();
		final View view = (View) cad.getView();
		if (rcAd != null) {
			if (rcAd.getChildCount() > 0) {
				rcAd.removeAllViews();
			}
			rcAd.addView(view);
		}
	}
	
	private void addViewWithAnimation() {
		final Ad cad = getReceivedAd().getAd();
		final View view = (View) cad.getView();
		if (rcAd == null) {
			return;
		}
		
		if (rcAd.getChildCount() == 0) {
			if (rcAd.getChildCount() > 0) {
				rcAd.removeAllViews();
			}
			rcAd.addView(view);
		}else {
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
					if (rcAd.getChildCount() > 0) {
						rcAd.removeAllViews();
					}
					rcAd.addView(view);
					rcAd.startAnimation(in);
				}
			});
			rcAd.setAnimation(out);
		}
	}

	@Override
	protected AdType getAdType() {
		return AdType.BANNER;
	}
	
}
