/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): comments queued in
 * up_wo_comment, read back by server order (woid) or new task (lwoid); a draft has submitted 0. */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.ContentUris;
import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_comment;

public class Helper_UP_WO_Comment {

	static final String TABLE = "up_wo_comment";

	/** Writes the comment over its row, or stores it when it has no row yet (local id 0). */
	public static int Update(Context ctx, UP_WO_comment c) {
		if (c.getLocalId() == 0) {
			c.setLocalId((int) ContentUris.parseId(FlexContent.insert(ctx, TABLE, c)));
			return 1;
		}
		return FlexContent.update(ctx, TABLE, c, c.getLocalId());
	}

	/** The draft of the server order, or null. */
	public static UP_WO_comment getUnfinished(Context ctx, int woid) {
		return unfinished(ctx, "woid", woid);
	}

	/** The draft of the new task, or null. */
	public static UP_WO_comment getUnfinishedL(Context ctx, int lwoid) {
		return unfinished(ctx, "lwoid", lwoid);
	}

	private static UP_WO_comment unfinished(Context ctx, String key, int id) {
		return FlexContent.first(ctx, UP_WO_comment.class, TABLE, key + "=? AND submitted=0", FlexContent.args(id),
				"_id DESC");
	}

	/** The submitted comments of the server order; drafts are left out. */
	public static UP_WO_comment[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, UP_WO_comment.class, TABLE, "woid=? AND submitted=1", FlexContent.args(woid), "_id");
	}

	/** The submitted comments of the new task; drafts are left out. */
	public static UP_WO_comment[] getLWO(Context ctx, int lwoid) {
		return FlexContent.array(ctx, UP_WO_comment.class, TABLE, "lwoid=? AND submitted=1", FlexContent.args(lwoid),
				"_id");
	}

	public static int deleteID(Context ctx, int localId) {
		return FlexContent.delete(ctx, TABLE, "_id=?", FlexContent.args(localId));
	}

	/** Deletes every comment of the new task. */
	public static int deleteLIID(Context ctx, int lwoid) {
		return FlexContent.delete(ctx, TABLE, "lwoid=?", FlexContent.args(lwoid));
	}
}
