/*
 * Wraps android.util.Log and prints only while the DEBUG switch is on. The Class overloads use the
 * simple class name as the tag, and the three-argument String overloads use the given tag. Both
 * put the method name in brackets before the message, while the two-argument forms pass the
 * message through unchanged. The varargs e takes its tag and source location from the caller's
 * stack frame.
 */
package com.solletia.kuaiwan.kwbrowser.util;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * 功能说明：log打印工具类
 * 
 */
public class LogUtil {
	/** 此处为log打印总开关 */
	private static final boolean DEBUG = true;

	public static void d(Class<?> cls, String method, String content) {
		if (DEBUG) {
			// For example, d(FileUtils.class, x, hi) logs tag FileUtils with message [x] hi.
			Log.d(cls.getSimpleName(), "[" + method + "] " + content);
		}
	}

	public static void e(Class<?> cls, String method, String content) {
		if (DEBUG) {
			Log.e(cls.getSimpleName(), "[" + method + "] " + content);
		}
	}

	public static void w(Class<?> cls, String method, String content) {
		if (DEBUG) {
			Log.w(cls.getSimpleName(), "[" + method + "] " + content);
		}
	}

	public static void i(Class<?> cls, String method, String content) {
		if (DEBUG) {
			Log.i(cls.getSimpleName(), "[" + method + "] " + content);
		}
	}

	public static void v(Class<?> cls, String method, String content) {
		if (DEBUG) {
			Log.v(cls.getSimpleName(), "[" + method + "] " + content);
		}
	}

	public static void d(String cls, String method, String content) {
		if (DEBUG) {
			Log.d(cls, "[" + method + "] " + content);
		}
	}

	public static void e(String cls, String method, String content) {
		if (DEBUG) {
			Log.e(cls, "[" + method + "] " + content);
		}
	}

	public static void w(String cls, String method, String content) {
		if (DEBUG) {
			Log.w(cls, "[" + method + "] " + content);
		}
	}

	public static void i(String cls, String method, String content) {
		if (DEBUG) {
			Log.i(cls, "[" + method + "] " + content);
		}
	}

	public static void v(String cls, String method, String content) {
		if (DEBUG) {
			Log.v(cls, "[" + method + "] " + content);
		}
	}

	public static void d(String TAG, String content) {
		if (DEBUG) {
			Log.d(TAG, content);
		}
	}

	public static void e(String TAG, String content) {
		if (DEBUG) {
			Log.e(TAG, content);
		}
	}

	public static void w(String TAG, String content) {
		if (DEBUG) {
			Log.w(TAG, content);
		}
	}

	public static void i(String TAG, String content) {
		if (DEBUG) {
			Log.i(TAG, content);
		}
	}

	public static void v(String TAG, String content) {
		if (DEBUG) {
			Log.v(TAG, content);
		}
	}

	public static void e(Object... o) {
		// Frame 0 is this method, so frame 1 is the caller.
		int stackNum = 1;
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		StackTraceElement currStack = stacks[stackNum];
		String tagString = "";
		try {
			// The tag is the caller's static TAG field, read by reflection. If the class has no
			// such field the exception is swallowed and the tag stays empty.
			Class<?> callerClass = Class.forName(currStack.getClassName());
			Field field = callerClass.getDeclaredField("TAG");
			field.setAccessible(true);
			tagString = (String) field.get(callerClass);
		} catch (Exception e) {
		}
		try {
			String methodName = currStack.getMethodName();
			String className = currStack.getFileName();
			int lineNum = currStack.getLineNumber();
			StringBuffer sb = new StringBuffer();
			sb.append("lineNum-->");
			sb.append(lineNum);
			sb.append("-->");
			sb.append(className);
			sb.append("-->");
			sb.append(methodName);
			sb.append("-->");
			// The message reads like lineNum-->42-->Foo.java-->run-->a--b--. A null argument
			// throws in toString, and then only the stack trace is printed.
			for (int i = 0; i < o.length; i++) {
				sb.append(o[i].toString());
				sb.append("--");
			}
			Log.e(tagString, sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
