package com.nordetix.rcad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordetix.rcad.config.GlobalConfiguration;

/**
 * SharedPreferences storage
 */
public class SpAdapter {

	final static String file = "nordetix_data";

	public static int getRefreshTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(file,
				Context.MODE_PRIVATE);
		// The stored value is in seconds, like NordetixAdConfig.refreshTimeLimit, which is used
		// until something is saved.
		int refreshTimeLimit = sp.getInt("refreshTimeLimit",
				GlobalConfiguration.NordetixAdConfig.refreshTimeLimit);
		return refreshTimeLimit;
	}
	
	public static void saveRefreshTime(Context context , int seconds){
		SharedPreferences sp = context.getSharedPreferences(file,
				Context.MODE_PRIVATE);
		// commit() writes synchronously, so avoid calling this on the main thread.
		sp.edit().putInt("refreshTimeLimit" , seconds).commit();
	}

}
