/*
 * Builds i-mobile banner ads for the shared ad framework. generateBannerAd parses the mid and asid
 * keys from indexes 1 and 2 of the i-mobile key array. It creates an AdView that spans the full
 * width and stands 50 density-independent pixels high, attaches an ImobileListener and starts it.
 * The listener turns request completion into notifyShowView and failure into notifyBadView on the
 * enclosing factory. The returned ImobileAd wraps the AdView and detaches the listener when the
 * banner is destroyed.
 */
package com.nordetix.rcad.third;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordetix.rcad.base.BaseAdFactory;
import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.ErrorCode;
import com.nordetix.rcad.bean.NordetixException;
import com.nordetix.rcad.constants.AdType;
import com.nordetix.rcad.constants.SdkEnum;
import com.nordetix.rcad.util.Logger;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

public class ImobileFactory extends BaseAdFactory {

    private final String TAG = "ImobileFactory";
    boolean debug = false;

    public ImobileFactory(Context ctx, AdType adType, Object[] params) {
        super(ctx, adType);
        // A single parameter is enough; when debug is on, each key getter also logs the key it
        // returns.
        if (params != null && params.length > 0) {
            try {
                debug = (Boolean) params[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Ad generateBannerAd() {
        String mid = getMidKey();
        String asid = getAsidKey();
        // Both keys must parse as integers; a non-numeric value throws NumberFormatException,
        // which is not caught here.
        AdView iMobileView = AdView.create(getContext(), Integer.parseInt(mid), Integer.parseInt(asid));
// layout
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels, rounded to the nearest whole pixel: at density 2.0 this is
        // (int) 100.5 = 100, and at 1.5 it is (int) 75.5 = 75.
        int bannerHeight = (int) (50.0f * scale + 0.5f);
        RelativeLayout.LayoutParams paramsNordetixAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        iMobileView.setLayoutParams(paramsNordetixAdView);
// set AdRequestListener
        iMobileView.setOnRequestListener(new ImobileListener());
        // Starting the view sends the request, and its outcome reaches the host only through the
        // listener set just above.
        iMobileView.start();
        return new ImobileAd(iMobileView, adType);
    }

    private void getContainer(View view) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.addView(view);
    }

    /**
     * All keys share one array, with index 0 here, 1 for mid and 2 for asid; any failure,
     * including a short array, is logged and rethrown as NordetixException.
     */
    private String getPublisherKey() {
        try {
            String[] k = SdkEnum.IMOBILE.getKeys();
            if (debug)
                Logger.i(TAG, "Get PublisherId key " + k[0]);
            return k[0];
        } catch (Exception e) {
            Logger.e(TAG, "Get Imobile key Error!", e);
            throw new NordetixException(e);
        }
    }

    private String getMidKey() {
        try {
            String[] k = SdkEnum.IMOBILE.getKeys();
            if (debug)
                Logger.i(TAG, "Get Mid key " + k[1]);
            return k[1];
        } catch (Exception e) {
            Logger.e(TAG, "Get Imobile key Error!", e);
            throw new NordetixException(e);
        }
    }

    private String getAsidKey() {
        try {
            String[] k = SdkEnum.IMOBILE.getKeys();
            if (debug)
                Logger.i(TAG, "Get spotId key " + k[2]);
            return k[2];
        } catch (Exception e) {
            Logger.e(TAG, "Get Imobile key Error!", e);
            throw new NordetixException(e);
        }
    }

    class ImobileAd extends Ad {

        public ImobileAd(Object view, AdType adType) {
            super(view, SdkEnum.IMOBILE.getSdkCode(), adType, getContext());
        }

        @Override
        protected void showBannerAd() {
            super.showBannerAd();
        }

        @Override
        protected void destroyBannerAd() {
            // The base destroy runs first; clearing the listener afterwards keeps later request
            // callbacks from notifying this factory.
            super.destroyBannerAd();
// to release listener
            ((AdView) view).setOnRequestListener(null);
        }
    }

    public class ImobileListener implements AdViewRequestListener {

        @Override
        public void onCompleted(AdRequestResult result, AdView adView) {
            Logger.d(TAG, "IMobileAd onCompleted, adView: " + adView + " ,errorCode: " + result.getErrorMessage(), null);
            // Completion is reported as a shown view without inspecting the result, whose message
            // is only logged.
            ImobileFactory.this.notifyShowView();
        }

        @Override
        public void onFailed(AdRequestResult result, AdView adView) {
            Logger.d(TAG, "IMobileAd onAdRequestFailed, adView: " + adView + " ,errorCode: " + result.getErrorMessage(), null);
            // Every failure maps to AD_UNKONWN_ERROR; the result's message is only logged.
            ImobileFactory.this.notifyBadView(ErrorCode.AD_UNKONWN_ERROR);
        }
    }
}
