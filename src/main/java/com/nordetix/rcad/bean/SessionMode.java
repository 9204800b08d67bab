/*
 * Collects the device and app facts a session request carries, read from the platform, the Context
 * and GlobalConfiguration.AdConfig each time a getter is called. Only the location is captured
 * once, in the constructor, so the latitude and longitude getters keep reporting that fix even if
 * the device moves. The MAC and carrier getters catch any exception and return null or an empty
 * string instead of failing.
 */
package com.nordetix.rcad.bean;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nordetix.rcad.base.MetaHelper;
import com.nordetix.rcad.config.GlobalConfiguration;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts sent when a session is created.
 */
public class SessionMode {

	private final Context context;
	private final Location location;

	public SessionMode(Context context) {
		this.context = context;
		// MetaHelper.getLocation returns null when there is no permission or no provider fix; the
		// latitude and longitude getters then report 0.
		this.location = MetaHelper.getLocation(context);
	}

	public String getClientMac() {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	public String getSdkKey() {
		return GlobalConfiguration.AdConfig.sdkKey;
	}

	public Integer getAppId() {
		return GlobalConfiguration.AdConfig.appId;
	}

	public String getSdkVersion() {
		return GlobalConfiguration.AdConfig.sdkVersion;
	}

	public String getAppName() {
		return context.getPackageName();
	}

	public String getOsType() {
		return "android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getMobileBrand() {
		return Build.BRAND;
	}

	public String getMobileModel() {
		return Build.MODEL;
	}

	/**
	 * @return width x height in pixels, e.g. "480x800"
	 */
	public String getScreenSize() {
		int[] size = MetaHelper.getScreensize(context);
		// size[0] is the width and size[1] the height, the order MetaHelper.getScreensize uses.
		return size[0] + "x" + size[1];
	}

	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * @return offset from GMT in hours, e.g. "8"
	 */
	public String getTimezone() {
		// getRawOffset ignores daylight saving, and integer division truncates toward zero. So
		// +5h30m (19,800,000 ms) gives "5", and -3h30m gives "-3".
		return String.valueOf(TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000));
	}

	public String getTimeZoneID() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * @return MCC and MNC of the network operator, "" when unknown
	 */
	public String getCarrierID() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			// A missing telephony service makes tm null, and the catch turns the resulting
			// exception into "", as it does for a null operator.
			return operator == null ? "" : operator;
		} catch (Exception e) {
			return "";
		}
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}
}
