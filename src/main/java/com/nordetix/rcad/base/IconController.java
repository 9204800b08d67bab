/*
 * Shows icon ads: showAd() runs the base AdController logic, then casts the received ad's view to
 * an Android View. That view becomes the only child of the rcAd container, and any earlier
 * children are removed first.
 */
package com.nordetix.rcad.base;

import android.view.View;

import com.nordetix.rcad.RcAd;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.constants.AdType;

public class IconController extends AdController {

    public IconController(RcAd rcAd) {
        super(rcAd);
    }

    /**
     * 将自定义广告条对象添加到要显示的view中。
     */
    private void addView() {

        Ad currentAd = getReceivedAd().getAd();
        View view = (View) currentAd.getView();

        if (rcAd != null) {
            if (rcAd.getChildCount() > 0) {
                rcAd.removeAllViews();
            }
            rcAd.addView(view);
        }
    }

    @Override
    public void showAd() {
        super.showAd();
        addView();
    }

    @Override
    protected AdType getAdType() {
        return AdType.ICON;
    }

}
