/*
 * Builds debug lines that name a stack frame as SimpleClass.method(File:line), pad it to a fixed
 * column, and append the given values. Callers pass a stack snapshot or let the current thread's
 * stack be taken, and an index picks the frame.
 */
package com.fenribex.util;

public class DebugLog {

	private static String getSimpleClassName(String name) {
		// With no dot, lastIndexOf gives -1, so substring(0) returns the whole name.
		int i = name.lastIndexOf(".");
		return name.substring(i + 1);
	}

	public static void sysErr(Object... params) {
		sysErr(Thread.currentThread().getStackTrace(), params);
	}

	public static void sysErr(StackTraceElement[] ste, Object... params) {
		// Uses frame 3 of the snapshot. Which method that is depends on how many frames sat above
		// the caller when the snapshot was taken.
		sysErr2(ste, 3, params);
	}

	public static void sysErr2(int index, Object... params) {
		sysErr2(Thread.currentThread().getStackTrace(), index, params);
	}

	public static void sysErr2(StackTraceElement[] ste, int index, Object... params) {
		StringBuilder sb = new StringBuilder();
		// Only an index past the end is clamped, and it clamps to the last (outermost) frame.
		sb.append(DebugLog.toString(ste[index >= ste.length ? ste.length - 1 : index]));
		// Pads with spaces to 86 characters so the values start in the same column. Frame text
		// that is already longer gets no padding.
		for (int i = sb.length(); i < 86; i++) {
			sb.append(" ");
		}
		for (Object o : params) {
			sb.append(" ").append(o);
		}
	}

	private static String toString(StackTraceElement element) {
		StringBuilder stringBuilder = new StringBuilder(getSimpleClassName(element.getClassName())).append(".").append(element.getMethodName());
		if (element.isNativeMethod()) {
			stringBuilder.append("(Native Method)");
		} else {
			StringBuilder fileName = new StringBuilder("(");
			// Follows StackTraceElement.toString's layout but with the simple class name. A
			// negative line number drops the ":line" part, and a missing file name prints "Unknown
			// Source".
			if ((element.getFileName() != null) && (element.getLineNumber() >= 0)) {
				fileName.append(element.getFileName()).append(":").append(element.getLineNumber()).append(")");
				stringBuilder.append(fileName);
			} else if (element.getFileName() != null) {
				fileName.append(element.getFileName()).append(")");
				stringBuilder.append(fileName);
			} else {
				stringBuilder.append("(Unknown Source)");
			}
		}
		return stringBuilder.toString();
	}

	public static void trace() {
		trace("");
	}

	public static void trace(String s) {
	}

	public static void trace(Throwable t) {
	}

}
