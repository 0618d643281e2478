/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the device's connection
 * settings, one row of FlexConnect's data, kept where util_Persist finds them; the number the app passes (99)
 * selects nothing here. */
package com.tormevel.flexlibrary.content.helper;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.utilities.util_Persist;

public class Helper_ConnectionState {

	/** FlexConnect's settings, now kept by util_Persist; without FlexConnect, the settings kept before. */
	public static ConnectionState getState(Context ctx, int app) {
		ConnectionState state = FlexContent.first(ctx, ConnectionState.class, "connectionstate", null, null, null);
		if (state == null) {
			return util_Persist.retrieveConnectionState(ctx);
		}
		util_Persist.storeConnectionState(ctx, state);
		return state;
	}
}
