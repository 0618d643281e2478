/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the device's connection
 * state, the one util_Persist keeps; the number the app passes (99) selects nothing here. */
package com.tormevel.flexlibrary.content.helper;

import android.content.Context;

import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.utilities.util_Persist;

public class Helper_ConnectionState {

	public static ConnectionState getState(Context ctx, int app) {
		return util_Persist.retrieveConnectionState(ctx);
	}
}
