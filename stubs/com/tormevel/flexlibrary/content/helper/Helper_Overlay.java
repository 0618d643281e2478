/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the help overlays
 * dismissed, one help_overlay row per screen, company and employee. */
package com.tormevel.flexlibrary.content.helper;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.utilities.HelpOverlay;

public class Helper_Overlay {

	static final String TABLE = "help_overlay";

	/** True until the overlay of that screen was dismissed by that employee of that company. */
	public static boolean showScreen(Context ctx, String screen, int company, int employeeid) {
		return FlexContent.first(ctx, HelpOverlay.class, TABLE, "screen=? AND company=? AND employeeid=?",
				FlexContent.args(screen, company, employeeid), null) == null;
	}

	public static Uri Save(Context ctx, HelpOverlay overlay) {
		return FlexContent.insert(ctx, TABLE, overlay);
	}
}
