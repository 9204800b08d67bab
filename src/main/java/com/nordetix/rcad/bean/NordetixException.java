/*
 * Unchecked exception that can carry an optional ErrorCode alongside the usual message and cause.
 * The constructors without an ErrorCode leave it null, so callers of getErrorCode must handle
 * null.
 */
package com.nordetix.rcad.bean;

public class NordetixException extends RuntimeException{

	private static final long serialVersionUID = 9128676398240800358L;
	private ErrorCode errorCode = null;
	public NordetixException(){
		super();
	}
	public NordetixException(String detailMessage) {
		super(detailMessage);
	}
	public NordetixException(ErrorCode errorCode,String detailMessage){
		super(detailMessage);
		this.errorCode = errorCode;
	}
	public NordetixException(ErrorCode errorCode,String detailMessage,Throwable throwable){
		super(detailMessage,throwable);
		this.errorCode = errorCode;
	}
	public NordetixException(ErrorCode errorCode){
		super();
		this.errorCode = errorCode;
	}
	public NordetixException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	public NordetixException(Throwable throwable) {
		super(throwable);
	}
	public ErrorCode getErrorCode() {
		return errorCode;
	}
	
	


}
