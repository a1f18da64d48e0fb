/*
 * Per-class wrapper around android.util.Log that tags each message with the class's simple name
 * and drops every call, printStackTrace included, unless the app is debuggable.
 */
package com.talvovo.microphone;

import android.util.Log;

public class Logger {
	private final String mTag;
	/**
	 * Static, so all instances share it. Each constructor overwrites it with MyApplication's
	 * current flag, which still reads false if MyApplication.onCreate has not run yet.
	 */
	private static boolean mDebug;
	
	public Logger(Class<?> clazz) {
		mTag = clazz.getSimpleName();
        mDebug = MyApplication.isDebuggable();
	}

	public void d(String msg) {
		if (mDebug) Log.d(mTag, msg);
	}
	
	public void d(String msg, Throwable tr) {
		if (mDebug) Log.d(mTag, msg, tr);
	}

	public void e(String msg) {
		if (mDebug) Log.e(mTag, msg);
	}
	
	public void e(String msg, Throwable tr) {
		if (mDebug) Log.e(mTag, msg, tr);
	}

	public void i(String msg) {
		if (mDebug) Log.i(mTag, msg);
	}

	public void i(String msg, Throwable tr) {
		if (mDebug) Log.i(mTag, msg, tr);
	}

	public void printStackTrace(Throwable tr) {
		if (mDebug) tr.printStackTrace();
	}
	
	public void v(String msg) {
		if (mDebug) Log.v(mTag, msg);
	};

	public void v(String msg, Throwable tr) {
		if (mDebug) Log.v(mTag, msg, tr);
	}

	public void w(String msg) {
		if (mDebug) Log.w(mTag, msg);
	}
	
	public void w(String msg, Throwable tr) {
		if (mDebug) Log.w(mTag, msg, tr);
	}
}
