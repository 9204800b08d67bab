package com.nordetix.rcad.view.constants;

/**
 * 常量类 全局常量
 */
public class Constant {
	
	/** banner类型 **/
	public static final int typeBanner = 1;

	/** popup类型 **/
	public static final int typePopup = 2;

	/** icon类型 **/
	public static final int typeIcon = 3;

	/** full类型 **/
	public static final int typeFull = 4;

	/** banner网络图片广告 **/
	public static final int BannerIcon = 1;

	/** banner网络小图片广告 **/
	public static final int BannerPic = 2;

	/** popup网络大图片广告 **/
	public static final int PopupPic = 3;

	/** popup html5广告 **/
	public static final int PopupHtml5 = 4;
	
	/** icon html5 1广告 **/
	public static final int Icon1Html5 = 5;
	
	/** icon html5 2广告 **/
	public static final int Icon2Html5 = 6;
	
	/** icon图片1广告 **/
	public static final int Icon1Pic = 7;
	
	/** icon图片2广告 **/
	public static final int Icon2Pic = 8;
	
	/** fullScreen图片广告**/
	public static final int FullScreen = 9;
	
	/** sdk 日志标签**/
	public static final String RcAdTag = "RcAdSDK";
	
	/** Banner日志标签 **/
	public static final String BannerTag = "nordetixBannerView";
	
	/** Icon日志 标签**/
	public static final String IconTag = "nordetixIconView";
	
	/** pop日志标签**/
	public static final String PopupTag = "nordetixPopupView";
	
	/** 管理器标签**/
	public static final String ManagerTag = "NordetixManager";
	
	// ----------------------------上报统计------------------------//
	
	/** 会话ID **/
	public static final String sentSession = "sessionId";
	
	/** adinfo组 **/
	public static final String sentAdinfo_ids = "adinfo_ids";
	
	/** ad 组 **/
	public static final String countAdId = "adId";
	
	/** adinfo 组 **/
	public static final String countAdinfoId = "adinfoId";
	
	/** sdkCode标识 **/
	public static final String countSdkCode = "sdkCode";
	
	/** label **/
	public static final String countLabel = "label";
	
	/** plmkey **/
	public static final String countPlmKey = "plmKey";
	
	/** plmid (版本号) **/
	public static final String countPlmId = "plmId";
	
	/** 上报类型 **/
	public static final String countRetCode = "retCode";
	
	/** 异常信息 **/
	public static final String countErrorText = "errorText";
	
	/** 转圈统计耗时 **/
	public static final String countRequestTime = "requestTime";
	
	/** 附加参数(广告类型) **/
	public static final String countAdType = "adType";
	
	/** 耗时 **/
	public static final String countRuntime = "Runtime";
	
	// ------------------------image config ------------------//
	/** 图片下载地址 **/
	public static final String SDImageUrl = "/nordetixImage";
	
	// ------------------------json code config ------------------//
	
	/** 会话验证成功 **/
	public static final int sessionValid = 0;
	
	/** 会话无效 **/
	public static final int sessionInvalid = -5;
	
	/** 会话无效提示**/
	public static final String sessionInvalidMessage = "sessionId_invalid";
	
	/** 会话其他错误 **/
	public static final int sessionOtherError = -6;
	
	/** 广告请求无法填充(广告信息为空)**/
	public static final int handlerNOFill = -4;
	
	/** 广告请求图片失败 **/
	public static final int handlerIamgeFailed = -3;

	/** 广告请求统计失败(广告信息为空) **/
	public static final int handlerListCodeFailed = -2;
	
	/** 广告请求问题提示**/
	public static final String handlerListMessageFailed = "Network_Connection_Failed";

	/** 广告请求统计成功 **/
	public static final int handlerListCodeSucceed = -1;

	/** 刷新banner **/
	public static final int handlerRefreshBanner = 0;

	/** 获取banner图片 **/
	public static final int handlerGetBannerPic = 1;

	/** 获取bannericon图片 **/
	public static final int handlerGetBannerIconPic = 2;

	/** 获取icon图片 **/
	public static final int handlerGetIconPic = 3;
	
	/** 获取icon_popup图片 **/
	public static final int handlerGetIconPopPic = 4;
	
	/** 获取popup图片 **/
	public static final int handlerGetPopupPic = 5;
	
	/** popup点击 **/
	public static final int handlerPopOnclick = 6;
	
	/** 获取fullicon图片 **/
	public static final int handlerGetFullIconPic = 7;
	
	/** 获取fullback图片 **/
	public static final int handlerGetFullBackPic = 8;
	
	// ------------------------config ------------------//
	
	/** 排重时间 **/
	public static final int saveAdOutTime = 86400000;
	
	/** 广告请求失败重试次数**/
	public static final int httpFailedTime = 3;
	
	/** 广告加载重试次数 **/
	public static final int adFailedTime = 3;
	
	/** 图片加载重试次数 **/
	public static final int loadImageFailedTime = 3;
	
}
