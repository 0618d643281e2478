/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): string helpers.
 */
package com.tormevel.utilities;

import android.text.TextUtils;

public class util_String {

	/** The pieces joined with glue (PHP implode); "" for none. */
	public static String implode(String glue, String[] pieces) {
		return TextUtils.join(glue, pieces);
	}
}
