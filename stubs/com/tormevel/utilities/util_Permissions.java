/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): permission checks
 * against the signed-in user's user group in FlexConnect's data.
 */
package com.tormevel.utilities;

import android.app.AlertDialog;
import android.content.Context;

import com.tormevel.flexlibrary.content.helper.data.Helper_Usergroups;
import com.tormevel.flexlibrary.content.model.data.Usergroup;

public class util_Permissions {

	/** True when the session's user group holds at least level for module ("WO" or "TER"). */
	public static boolean checkP(Context ctx, String module, int level) {
		Usergroup group = Helper_Usergroups.getGroupForId(ctx, util_Persist.retrieveSession(ctx).getSession_usergroup());
		int held = "WO".equals(module) ? group.getWo() : "TER".equals(module) ? group.getTer() : 0;
		return held >= level;
	}

	/** A dialog (not shown yet) telling the user the text. */
	public static AlertDialog permissionsWarning(Context activity, String text) {
		return new AlertDialog.Builder(activity).setMessage(text).setPositiveButton("OK", null).create();
	}
}
