/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): ending the session.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.content.Intent;

import com.tormevel.flexlibrary.content.model.utilities.Session;

public class util_Session {

	/** Stores an empty session and opens the login screen. */
	public static void killSession(Context ctx, Class<?> loginActivity) {
		util_Persist.storeSession(ctx, new Session());
		ctx.startActivity(new Intent(ctx, loginActivity)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
