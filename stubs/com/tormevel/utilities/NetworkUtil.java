/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): connectivity.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/** The current connection in words. */
	public static String getConnectivityStatusString(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "Not connected to Internet";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "Wifi enabled" : "Mobile data enabled";
	}
}
