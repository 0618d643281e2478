/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): interested parties
 * queued in up_wo_cc, read back by server order (woid) or new task (lwoid). */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_cc;

public class Helper_UP_WO_CC {

	static final String TABLE = "up_wo_cc";

	public static Uri Save(Context ctx, UP_WO_cc cc) {
		return FlexContent.insert(ctx, TABLE, cc);
	}

	public static UP_WO_cc[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, UP_WO_cc.class, TABLE, "woid=?", FlexContent.args(woid), "_id");
	}

	public static UP_WO_cc[] getLWO(Context ctx, int lwoid) {
		return FlexContent.array(ctx, UP_WO_cc.class, TABLE, "lwoid=?", FlexContent.args(lwoid), "_id");
	}

	public static int deleteID(Context ctx, int localId) {
		return FlexContent.delete(ctx, TABLE, "_id=?", FlexContent.args(localId));
	}

	/** Deletes every CC of the new task. */
	public static int deleteLIID(Context ctx, int lwoid) {
		return FlexContent.delete(ctx, TABLE, "lwoid=?", FlexContent.args(lwoid));
	}
}
