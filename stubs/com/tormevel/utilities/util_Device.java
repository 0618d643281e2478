/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): device queries.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

public class util_Device {

	/** True when the package is installed. */
	public static boolean appInstalled(String packageName, Context ctx) {
		try {
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
