package com.nordetix.rcad.util;

/**
 * Position of the code that called Logger.
 */
public class StackTrace {

	/**
	 * @return the caller's file and line, e.g. "(AdController.java:120)", or null if not found
	 */
	public static String getTrace() {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (StackTraceElement e : elements) {
			String cls = e.getClassName();
			// Skips the frames of Thread.getStackTrace, of this class and of Logger, so the first
			// remaining frame is the code that called Logger. The file name can be null when a
			// frame has no source info.
			if (!cls.equals(Thread.class.getName()) && !cls.equals(StackTrace.class.getName())
					&& !cls.equals(Logger.class.getName())) {
				return "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
			}
		}
		return null;
	}
}
