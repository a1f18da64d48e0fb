/*
 * Records at startup whether the installed app carries the debuggable flag, and exposes it
 * statically so Logger can gate its output.
 */
package com.talvovo.microphone;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class MyApplication extends Application {

	static private boolean mIsDebuggable;

	static public boolean isDebuggable() {
		return mIsDebuggable;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mIsDebuggable = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
	}
}
