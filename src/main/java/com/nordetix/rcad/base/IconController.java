package com.nordetix.rcad.base;

import android.view.View;

import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.constants.AdType;

public class IconController extends AdController {

    public IconController(RcAd RcAd) {
        super(RcAd);
    }

    /**
     * 将自定义广告条对象添加到要显示的view中。
     */
    private void addView() {

        // Assumes a received ad is already present and its getView() is an Android View; a null
        // wrapper or another type throws here.
        Ad currentAd = getReceivedAd().getAd();
        View view = (View) currentAd.getView();

        if (RcAd != null) {
            // Clears earlier children so the container holds only the newest ad view.
            if (RcAd.getChildCount() > 0) {
                RcAd.removeAllViews();
            }
            RcAd.addView(view);
        }
    }

    @Override
    public void showAd() {
        // The parent's showAd() runs before the view is attached.
        super.showAd();
        addView();
    }

    @Override
    protected AdType getAdType() {
        return AdType.ICON;
    }

}
