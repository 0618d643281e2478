/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): new tasks queued in
 * up_wo_order, keyed by their local id. */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_WorkOrder;

public class Helper_UP_WO_Order {

	static final String TABLE = "up_wo_order";

	/** Stores the new task; answers its row Uri (ending in the local id). */
	public static Uri Save(Context ctx, UP_WO_WorkOrder wo) {
		return FlexContent.insert(ctx, TABLE, wo);
	}

	/** The task with that local id, or null. */
	public static UP_WO_WorkOrder getID(Context ctx, int localId) {
		return FlexContent.first(ctx, UP_WO_WorkOrder.class, TABLE, "_id=?", FlexContent.args(localId), null);
	}

	/** Writes the task over its row; answers the rows changed. */
	public static int Update(Context ctx, UP_WO_WorkOrder wo) {
		return FlexContent.update(ctx, TABLE, wo, wo.getLocalId());
	}

	public static int deleteID(Context ctx, int localId) {
		return FlexContent.delete(ctx, TABLE, "_id=?", FlexContent.args(localId));
	}
}
