/*
 * Receives notice when an ad is displayed and when it is clicked.
 */
package com.nordetix.rcad.listener;

public interface AdDisplayCallback {
	public void onDisplayAd();

	public void onClickAd();

}
