package com.nordetix.rcad.base;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.DisplayMetrics;

import com.nordetix.rcad.config.GlobalConfiguration;

import java.util.List;

/**
 * Device and app facts used by the controllers and views.
 */
public class MetaHelper {

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public static int[] getScreensize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * @return true when this app's process runs in the foreground
	 */
	public static boolean isApplicationFront(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list is read as not in front.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only the process named after the package is checked, so other processes of the app
			// are never consulted.
			if (context.getPackageName().equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * @return the last known location of any provider, or null
	 */
	public static Location getLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked. The first one with a last known fix wins in
			// provider order, even if another provider holds a newer fix.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (Exception e) {
			// no permission or no location service
		}
		return null;
	}

	/**
	 * @return sdk_key of default_sdk.txt
	 */
	public static String getSdkKey(Context context) {
		// The value comes from GlobalConfiguration; the context is not read.
		return GlobalConfiguration.AdConfig.sdkKey;
	}

	/**
	 * @return sdk_version of default_sdk.txt
	 */
	public static String getSdkVersion(Context context) {
		return GlobalConfiguration.AdConfig.sdkVersion;
	}
}
