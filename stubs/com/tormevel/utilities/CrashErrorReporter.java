/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): records the time of
 * an uncaught exception ("APP_CRASH") and hands the exception on to the previous default handler.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.util.Log;

public class CrashErrorReporter implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public CrashErrorReporter(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		util_Persist.storeLong(context, "APP_CRASH", System.currentTimeMillis());
		Log.e("APP_CRASH", "uncaught exception", e);
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
