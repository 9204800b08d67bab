package com.nordetix.rcad.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PackageUtil {

	
	/**
	 * Get meta-data with key named metaDataName by Application
	 * @param metaDataName
	 * @param context
	 * @return the meta-data value as a string, or null if absent
	 */
	public static String getMetaData(String metaDataName,Context context){
		try {
			ApplicationInfo ainfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			String data = null;
			// metaData is null when the application declares no meta-data.
			if(ainfo.metaData != null && ainfo.metaData.containsKey(metaDataName)){
				data = ainfo.metaData.get(metaDataName).toString();
			}
			return data;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	
	
	/**
	 * Only names with a value are put in the map. Absent names are left out instead of mapped to
	 * null. Returns null only when the package lookup fails.
	 */
	public static Map<String,String> getMetaData(Context mContext , String... metaDataName){
		try {
			ApplicationInfo ainfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA);
			Map<String,String> data =  new HashMap<String,String>();
			
			for (String name : metaDataName) {
				Object d = ainfo.metaData == null ? null : ainfo.metaData.get(name);
				if(d != null){
					data.put(name, d.toString());
				}
			}
			return data;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		
		
	}
	
}
