/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): logging.
 */
package com.tormevel.utilities;

import android.util.Log;

public class L {

	/** Info log; a null message is logged as "null". */
	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
