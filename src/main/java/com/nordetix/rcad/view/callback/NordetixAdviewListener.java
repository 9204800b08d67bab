package com.nordetix.rcad.view.callback;

import com.nordetix.rcad.view.NordetixError;

/**
 * 广告位回调接口
 */

public interface NordetixAdviewListener {
	
	/**
	 * 失败 返回 NordetixError
	 * @param error
	 */
	public void onFailedToReceiveAd(NordetixError error);
	
	/**
	 * 广告获取成功
	 */
	public void onViewReceiveAd();
	
	/**
	 * 广告曝光
	 */
	public void onDisplay();
	
	/**
	 * 广告点击
	 */
	public void onClicked();
	
}
