package com.nordetix.rcad.view.constants;

/**
 * 广告请求JSON配置类
 */
public class JsonParam {
	
	/** 返回结果 **/
	public static final String resultMessage = "message";
	
	/** Runtime **/
	public static final String runTime = "runtime";
	
	/** 返回状态 **/
	public static final String status = "status";
	
	/** 当前时间是否空闲 **/
	public static final String isIdle = "isIdle";
	
	/** status 0 和 1 为正常请求 **/
	public static final int statu_ok = 0;
	
	/** status 0 和 1 为正常请求 **/
	public static final int statu_timeOUt = 1;
	
	/** status 2 为异常情况 **/
	public static final int statu_other = 2;
	
	/** 广告列表 **/
	public static final String list = "list";
	
	/** 广告id  **/
	public static final String adinfo_id = "adinfo_id";
	
	/** 广告组id  **/
	public static final String ad_id = "ad_id";
	
	/** 广告类型  **/
	public static final String adType = "adType";
	
	/** 文字内容  **/
	public static final String text = "text";
	
	/** 应用名称  **/
	public static final String appname = "appname";
	
	/** 是否付费  **/
	public static final String is_pay = "is_pay";
	
	/** 链接地址 **/
	public static final String link_url = "link_url";
	
	/** 图标1  icon**/
	public static final String icon_url = "icon_url";
	
	/** 图标2  icon**/
	public static final String icon_url1 = "icon_url1";
	
	/** 图标3  icon**/
	public static final String icon_url2 = "icon_url2";

}
