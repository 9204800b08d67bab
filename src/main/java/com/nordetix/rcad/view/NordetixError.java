package com.nordetix.rcad.view;

/**
 * 错误信息
 *
 */
public enum NordetixError {
		/**
		 * Error codes passed to onFailedToReceiveAd.
		 */
		RCAD_LIST_FAILED,// 获取广告列表失败
		RC_IMAGHE_FALILED,// 下载图片失败
		SESSION_INVALIB,// session失效
		RC_ERROR, // 其它错误
		NO_FILL, //没有广告填充
		SERVER_NOT_CONNECT,//服务器连接失败
		SERVER_ERROR //服务器错误
	}
