/*
 * Holds one ad's fields as plain mutable properties: ids, type, text, click link, up to three
 * image URLs, app name and pay flag. Every field starts as null or 0 until its setter is called,
 * and no setter checks or changes its argument.
 */
package com.nordetix.rcad.view.bean;

/**
 * 广告bean
 */
public class ViewBean {

	/** 广告ID */
	private String adinfo_id;
	
	/** 广告组ID */
	private String ad_id;
	
	/**
	 * 广告类型
	 * @see Constant.BannerIcon
	 * @see Constant.BannerPic
	 * @see Constant.PopupPic
	 * @see Constant.PopupHtml5
	 * @see Constant.Icon1Html5
	 * @see Constant.Icon2Html5
	 * @see Constant.Icon1Pic
	 * @see Constant.Icon2Pic
	 * @see Constant.FullScreen
	 */
	private int adType;
	
	/**
	 * 广告文案
	 */
	private String text;
	
	/**
	 * 广告点击链接
	 */
	private String link_url;
	
	/**
	 * 广告图片url
	 */
	private String icon_url;
	
	/**
	 * 广告图片url 
	 */
	private String icon_url1;
	
	/**
	 * 广告图片url 
	 */
	private String icon_url2;
	
	/** 应用名称 **/
	private String app_name;
	
	/**
	 * 付费广告：1  不付费广告：0
	 */
	private int is_pay;

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public int getIs_pay() {
		return is_pay;
	}

	/**
	 * Any int is stored as given, and nothing here limits it to 0 or 1.
	 */
	public void setIs_pay(int is_pay) {
		this.is_pay = is_pay;
	}

	public void setIcon_url2(String icon_url2) {
		this.icon_url2 = icon_url2;
	}

	public String getIcon_url2() {
		return icon_url2;
	}

	/**
	 * icon_url, icon_url1 and icon_url2 are three separate slots, and reading one never falls back
	 * to another when it is null.
	 */
	public String getIcon_url1() {
		return icon_url1;
	}

	public void setIcon_url1(String icon_url1) {
		this.icon_url1 = icon_url1;
	}

	public String getAdinfo_id() {
		return adinfo_id;
	}

	public void setAdinfo_id(String adinfo_id) {
		this.adinfo_id = adinfo_id;
	}

	public String getAd_id() {
		return ad_id;
	}

	public void setAd_id(String ad_id) {
		this.ad_id = ad_id;
	}

	public int getAdType() {
		return adType;
	}

	/**
	 * The value is kept as passed in and is not checked against the Constant type codes listed on
	 * the field.
	 */
	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

}
