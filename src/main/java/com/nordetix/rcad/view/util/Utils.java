/*
 * Static helpers for the ad views: the current time and its fixed-pattern text, millisecond
 * differences between dates, pulling an app package id out of a store link, and opening a URL in a
 * new task.
 */
package com.nordetix.rcad.view.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.constants.Constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class Utils {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @return 当前时间
	 */
	public static Date getTime() {
		return new Date();
	}

	/**
	 * @return 时间字符串, 格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringTime(Date date) {
		// A new SimpleDateFormat per call means no instance is shared between threads. It uses the
		// default time zone, so the text only compares correctly with times written on the same
		// zone.
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	/**
	 * @return 两个时间之差(毫秒), end - start
	 */
	public static long subTime(Date start, Date end) {
		return end.getTime() - start.getTime();
	}

	/**
	 * @param time getStringTime 写出的时间
	 * @return date - time(毫秒); 无法解析时返回 Long.MAX_VALUE
	 */
	public static long subTime(Date date, String time) {
		try {
			return subTime(new SimpleDateFormat(TIME_FORMAT).parse(time), date);
		} catch (ParseException e) {
			// Returning Long.MAX_VALUE makes unreadable text look infinitely old to a caller that
			// compares the result against a threshold.
			return Long.MAX_VALUE;
		}
	}

	/**
	 * 从市场链接中取包名, 如 market://details?id=com.example.app
	 * 
	 * @return 包名, 不是市场链接时返回null
	 */
	public static String getPackageFormList(String link_url) {
		if (link_url == null) {
			return null;
		}
		Uri uri = Uri.parse(link_url);
		if ("market".equals(uri.getScheme()) || link_url.contains("play.google.com/store/apps/details")) {
			String id = uri.getQueryParameter("id");
			if (id != null && id.length() > 0) {
				return id;
			}
		}
		return null;
	}

	/**
	 * 打开链接
	 */
	public static void enterPage(String url, Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the intent. A failed start,
			// such as no app handling the scheme, is only logged.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.e(Constant.RcAdTag, "enterPage error: " + url, e);
		}
	}

	/**
	 * @return 下载按钮的文字
	 */
	public static String getDownLoadName() {
		return "Download";
	}
}
