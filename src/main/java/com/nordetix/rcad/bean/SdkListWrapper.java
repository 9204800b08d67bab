/*
 * Serializable container for a list of SdkBean entries plus a host SDK and a default SDK, each
 * given as a numeric code and a string. The codes start at -1 to mean unset. The list and strings
 * start null and are only stored and returned; there is no lookup logic here.
 */
package com.nordetix.rcad.bean;

import java.io.Serializable;
import java.util.List;

public class SdkListWrapper implements Serializable{

	private static final long serialVersionUID = 1626089126003465085L;
	private int hostSdkCode = -1;
	private String hostSdkString;
	private int defSdkCode = -1;
	private String defSdkString;
	private List<SdkBean> sdklist;
	public List<SdkBean> getSdklist() {
		return sdklist;
	}
	public void setSdklist(List<SdkBean> sdklist) {
		this.sdklist = sdklist;
	}
	public int getHostSdkCode() {
		return hostSdkCode;
	}
	public void setHostSdkCode(int hostSdkCode) {
		this.hostSdkCode = hostSdkCode;
	}
	public int getDefSdkCode() {
		return defSdkCode;
	}
	public void setDefSdkCode(int defSdkCode) {
		this.defSdkCode = defSdkCode;
	}
	public String getHostSdkString() {
		return hostSdkString;
	}
	public void setHostSdkString(String hostSdkString) {
		this.hostSdkString = hostSdkString;
	}
	public String getDefSdkString() {
		return defSdkString;
	}
	public void setDefSdkString(String defSdkString) {
		this.defSdkString = defSdkString;
	}
	
	/**
	 * The list prints through each SdkBean's own toString.
	 */
	@Override
	public String toString() {
		return "SdkListWrapper [<hostSdkCode>=" + hostSdkCode
				+ ", <hostSdkString>=" + hostSdkString + ", <defSdkCode>="
				+ defSdkCode + ", <defSdkString>=" + defSdkString
				+ ", <sdklist>=" + sdklist + "]";
	}
	
	
	



}
