/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): comments on work orders (table workordercomment). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.WOComment;

public class Helper_WOComment {

	static final String TABLE = "workordercomment";

	/** The order's active comments, oldest first. */
	public static WOComment[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, WOComment.class, TABLE, "woid=? AND active=1", FlexContent.args(woid), "date ASC");
	}

	public static WOComment getId(Context ctx, int wocommentId) {
		return FlexContent.first(ctx, WOComment.class, TABLE, "_id=?", FlexContent.args(wocommentId), null);
	}

	public static void Update(Context ctx, WOComment comment) {
		FlexContent.update(ctx, TABLE, comment, comment.getWocommentId());
	}
}
