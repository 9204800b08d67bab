/*
 * Serializable list of configured SDK entries, each holding a numeric code, a string and a key
 * array, plus a host SDK code. Lookups scan the list in order and return the first entry whose
 * code matches, or null. setHostSdkKeys writes through to whichever entry getHostSdk finds.
 */
package com.nordetix.rcad.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ConfiguredSdkListWrapper implements Serializable{
	
	private static final long serialVersionUID = 16269126003678885L;
	private int hostSdkCode = -1;
	private List<ConfiguredSdk> sdklist;
	public int getHostSdkCode() {
		return hostSdkCode;
	}
	
	/**
	 * While hostSdkCode is still -1 this returns null, even if an entry has code -1. The list must
	 * be set before any lookup, since it is iterated directly.
	 */
	public ConfiguredSdk getHostSdk(){
		for(ConfiguredSdk sdk : sdklist){
			if(hostSdkCode != -1 && sdk.getSdkCode() == hostSdkCode){
				return sdk;
			}
		}
		return null;
	}
	public void setHostSdkCode(int hostSdkCode) {
		this.hostSdkCode = hostSdkCode;
	}
	
	/**
	 * Needs a host entry to exist; when getHostSdk returns null, the setSdkKeys call throws
	 * NullPointerException.
	 */
	public void setHostSdkKeys(String[] sdkKeys){
		ConfiguredSdk hostSdk = getHostSdk();
		hostSdk.setSdkKeys(sdkKeys);
	}
	public List<ConfiguredSdk> getSdklist() {
		return sdklist;
	}
	/**
	 * The Integer is unboxed for each comparison, so a null code throws NullPointerException once
	 * the list holds an entry.
	 */
	public ConfiguredSdk getSdk(Integer sdkCode){
		for(ConfiguredSdk sdk : sdklist){
			if(sdk.getSdkCode() == sdkCode){
				return sdk;
			}
		}
		return null;
	}
	public void setSdklist(List<ConfiguredSdk> sdklist) {
		this.sdklist = sdklist;
	}
	@Override
	public String toString() {
		return "ConfiguredSdkListWrapper [<hostSdkCode>=" + hostSdkCode
				+ ", <sdklist>=" + sdklist + "]";
	}



	public static class ConfiguredSdk implements Serializable{
		private int sdkCode = -1;
		private String sdkString;
		private String[] sdkKeys;
		
		public int getSdkCode() {
			return sdkCode;
		}
		public void setSdkCode(int sdkCode) {
			this.sdkCode = sdkCode;
		}
		public String getSdkString() {
			return sdkString;
		}
		public void setSdkString(String sdkString) {
			this.sdkString = sdkString;
		}
		public String[] getSdkKeys() {
			return sdkKeys;
		}
		public void setSdkKeys(String[] sdkKeys) {
			this.sdkKeys = sdkKeys;
		}
		@Override
		public String toString() {
			return "ConfigedSdk [sdkCode=" + sdkCode + ", sdkString="
					+ sdkString + ", sdkKeys=" + Arrays.toString(sdkKeys)
					+ "]";
		}
		
		
		
	}
}
