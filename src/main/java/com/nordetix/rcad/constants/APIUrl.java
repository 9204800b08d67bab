/*
 * Defines each server endpoint used by the ad code as a constant built by appending a path to one
 * base address, so changing BASE_URL moves every request together. The paths cover session setup,
 * the platform list, request statistics, show and click logging, and fetching each ad type.
 */
package com.nordetix.rcad.constants;

public class APIUrl {
	private static final String BASE_URL = "http://ads.sample-host.example/AdlayoutBossWeb/";
	/*创建用户会话*/
	public static final String SESSION_URL = BASE_URL + "user/createUserSession.do";

	/*获取SDK列表*/
	public static final String SDKLIST_URL = BASE_URL + "platform/getPlatformTag.do"; 

	/*请求统计*/
	public static final String REQUEST_STATICS_URL = BASE_URL + "log/PlatformRequest.do"; 

	public static final String SHOW_HOST_AD_STATICS_URL = BASE_URL + "log/ShowHost.do"; 

	public static final String SHOW_POLYMERIZE_AD_STATICS_URL = BASE_URL + "log/ShowPolymerize.do"; 

	public static final String CLICK_POLYMERIZE_AD_STATICS_URL = BASE_URL + "log/ClickPolymerize.do"; 

	public static final String CLICK_HOST_AD_STATICS_URL = BASE_URL + "log/ClickHost.do"; 

	/*跳转响应统计*/
	public static final String JUMP_STATICS_URL = BASE_URL + "log/FailJumpPolymerize.do"; 


	/**
	 * 获取banner广告
	 * */
	public static final String bannerAddress = BASE_URL + "advertising/getAdvertsingsBanner.do";

	/**
	 * 获取popup广告
	 * */
	public static final String popupAddress = BASE_URL + "advertising/getAdvertsingsPopup.do";


	/**
	 * 获取icon广告
	 * */
	public static final String iconAddress = BASE_URL + "advertising/getAdvertsingsIcon.do"; 


	/**
	 * 获取全屏广告
	 * */
	public static final String fullAddress = BASE_URL + "advertising/getAdvertsingsFull.do";  

	/**
	 * 记录显示数据和点击数据
	 * */
	public static final String countShowAddress = BASE_URL + "log/ShowHost.do"; 
	/**
	 * This constant and the next two repeat the paths of SHOW_POLYMERIZE_AD_STATICS_URL,
	 * CLICK_HOST_AD_STATICS_URL and CLICK_POLYMERIZE_AD_STATICS_URL, just as countShowAddress
	 * repeats SHOW_HOST_AD_STATICS_URL, so a changed log path must be edited under both names.
	 */
	public static final String countThirdShowAddress = BASE_URL + "log/ShowPolymerize.do"; 
	public static final String countOnClickedAddress = BASE_URL + "log/ClickHost.do"; 
	public static final String countThirdOnClickedAddress = BASE_URL + "log/ClickPolymerize.do";
}
