/*
 * Pairs an ErrorCode with its message. Both are set only in the constructor because there are no
 * setters, and either may be null, which toString prints as "null".
 */
package com.nordetix.rcad.bean;

/**
 * An ErrorCode with the message that explains it.
 */
public class WrappedError {
	private ErrorCode errorCode;
	private String errorMsg;

	public WrappedError(ErrorCode errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	@Override
	public String toString() {
		return "WrappedError [errorCode=" + errorCode + ", errorMsg=" + errorMsg + "]";
	}
}
