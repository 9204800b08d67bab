/*
 * Static wrappers around android.util.Log that drop every message unless the global log flag in
 * GlobalConfiguration.LogConfig is set and the message's priority reaches LOG_LEVEL. Each logged
 * message starts with a time prefix built from Utils and, when LOG_WITH_POSTION is set, ends with
 * text from StackTrace.getTrace. The overloads without a tag use DEFAULT_TAG, and the throwable
 * goes to Log only when it is non-null.
 */
package com.nordetix.rcad.util;

import android.util.Log;

import com.nordetix.rcad.config.GlobalConfiguration;
import com.nordetix.rcad.view.util.Utils;

import java.util.Date;

public class Logger {

	/**
	 * The %s is replaced with the formatted current time, giving text like "Time:<time>;Message:"
	 * placed before the message.
	 */
	private static String prefix = "Time:%s;Message:";
	
	/**
	 * Built again for each message, so the time shown is when that message was logged.
	 */
	private static String getLogPrefix(){
		Date date = Utils.getTime();
		String time = Utils.getStringTime(date);
		String logPrefix = String.format(prefix, time);
		
		return logPrefix;
				
	}
	

	/**
	 * INFO(Log.INFO == 4)
	 * 
	 * @param tag
	 * @param msg
	 * @param thr
	 */
	public static void i(String tag, String msg, Throwable thr) {
		if(!GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG){
			return;
		}
		// A message is written when LOG_LEVEL is at or below its priority. With LOG_LEVEL set to
		// Log.WARN (5), i (4) and d (3) are dropped while w and e are written.
		if (GlobalConfiguration.LogConfig.LOG_LEVEL <= Log.INFO) {
			String posi = null;
			if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
				posi = StackTrace.getTrace();
			}
			// With no position, the message still ends in one trailing space, because the
			// separator is added before the null check.
			if (thr != null)
				Log.i(tag, getLogPrefix()+msg + " " + (posi == null ? "" : posi), thr);
			else
				Log.i(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi));
		}
	}

	/**
	 * INFO(Log.INFO == 4)
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if(! GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG){
			return ;
		}
		if (GlobalConfiguration.LogConfig.LOG_LEVEL <= Log.INFO) {
			String posi = null;
			if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
				posi = StackTrace.getTrace();
			}
			// This overload takes no throwable, so it uses the two-argument Log.i directly.
			Log.i(tag, getLogPrefix() +msg + " " + (posi == null ? "" : posi));
		}

	}

	/**
	 * INFO(Log.INFO == 4)
	 * 
	 * @param msg
	 * @param thr
	 */
	public static void i(String msg, Throwable thr) {
		Date date = Utils.getTime();
		String time = Utils.getStringTime(date);
		i(GlobalConfiguration.LogConfig.DEFAULT_TAG, msg, thr);
	}

	/**
	 * VERBOSE(Log.VERBOSE == 2)
	 * 
	 * @param tag
	 * @param msg
	 * @param thr
	 */
	public static void v(String tag, String msg, Throwable thr) {
		
		if(! GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG){
			return;
		}
		// VERBOSE is the lowest priority (2), so these messages pass only when LOG_LEVEL is 2 or
		// less.
		if (GlobalConfiguration.LogConfig.LOG_LEVEL <= Log.VERBOSE) {
			String posi = null;
			if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
				posi = StackTrace.getTrace();
			}
			if (thr != null){
				Log.v(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi),
						thr);
			} else
				Log.v(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi));
		}
	}

	/**
	 * VERBOSE(Log.VERBOSE == 2)
	 * 
	 * <pre>
	 * Logger.v(LogConfig.DEFAULT_TAG, msg, thr);
	 * </pre>
	 * 
	 * @param msg
	 * @param thr
	 */
	public static void v(String msg, Throwable thr) {
		v(GlobalConfiguration.LogConfig.DEFAULT_TAG, msg, thr);
	}

	/**
	 * Warning(Log.WARN == 5)
	 * 
	 * @param tag
	 * @param msg
	 * @param thr
	 */
	public static void w(String tag, String msg, Throwable thr) {
		if(! GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG){
			return;
		}
		if (GlobalConfiguration.LogConfig.LOG_LEVEL <= Log.WARN) {
			String posi = null;
			if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
				posi = StackTrace.getTrace();
			}
			if (thr != null)
				Log.w(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi), thr);
			else
				Log.w(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi));
		}
	}

	/**
	 * 
	 * @param msg
	 * @param thr
	 */
	public static void w(String msg, Throwable thr) {
		w(GlobalConfiguration.LogConfig.DEFAULT_TAG, msg, thr);
	}

	/**
	 * 
	 * @param tag
	 * @param msg
	 * @param thr
	 */
	public static void d(String tag, String msg, Throwable thr) {
		if(! GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG){
			return;
		}
		// DEBUG has priority 3, so debug messages pass only when LOG_LEVEL is 3 or less.
		if (GlobalConfiguration.LogConfig.LOG_LEVEL <= Log.DEBUG) {
			String posi = null;
			if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
				posi = StackTrace.getTrace();
			}
			if (thr != null)
				Log.d(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi), thr);
			else
				Log.d(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi));
		}
	}

	/**
	 * 
	 * @param msg
	 * @param thr
	 */
	public static void d(String msg, Throwable thr) {
		d(GlobalConfiguration.LogConfig.DEFAULT_TAG, msg, thr);
	}

	public static void e(String tag, String msg, Throwable thr){
		
		if(! GlobalConfiguration.LogConfig.GOBAL_LOG_FLAG){
			return;
		}
		
		// ERROR has priority 6, so error messages are dropped only when LOG_LEVEL is above 6 or
		// the global flag is off.
		if (GlobalConfiguration.LogConfig.LOG_LEVEL <= Log.ERROR) {
			String posi = null;
			if (GlobalConfiguration.LogConfig.LOG_WITH_POSTION) {
				posi = StackTrace.getTrace();
			}
			if (thr != null)
				Log.e(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi), thr);
			else
				Log.e(tag, getLogPrefix() + msg + " " + (posi == null ? "" : posi));
		}
	}
	
	/**
	 * 
	 * @param msg
	 * @param thr
	 */
	public static void e(String msg, Throwable thr) {
		e(GlobalConfiguration.LogConfig.DEFAULT_TAG, msg, thr);
	}
}
