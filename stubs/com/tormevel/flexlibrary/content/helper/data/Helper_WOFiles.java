/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): files and pictures of work orders (table wo_files). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.WOFiles;

public class Helper_WOFiles {

	static final String TABLE = "wo_files";

	/** The order's active files. */
	public static WOFiles[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, WOFiles.class, TABLE, "woid=? AND active=1", FlexContent.args(woid), "_id ASC");
	}

	public static WOFiles getId(Context ctx, int wophotoId) {
		return FlexContent.first(ctx, WOFiles.class, TABLE, "_id=?", FlexContent.args(wophotoId), null);
	}

	public static void Update(Context ctx, WOFiles file) {
		FlexContent.update(ctx, TABLE, file, file.getWophotoId());
	}
}
