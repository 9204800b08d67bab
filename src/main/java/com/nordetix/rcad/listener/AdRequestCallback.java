/*
 * Receives the stages of one ad request: start, success, failure with its error, click and
 * display.
 */
package com.nordetix.rcad.listener;

import com.nordetix.rcad.bean.Ad;
import com.nordetix.rcad.bean.WrappedError;

public interface AdRequestCallback {

	public void onRequestAd();

	public void onReceiveAd(Ad ad);

	public void onFailToReceiveAd(Ad ad, WrappedError error);

	public void onAdClick(Ad ad);

	public void onDisplay(Ad ad);
}
