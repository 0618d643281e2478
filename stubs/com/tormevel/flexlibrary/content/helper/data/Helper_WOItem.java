/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): job elements of work orders (table workorderelement). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.WorkItem;

public class Helper_WOItem {

	static final String TABLE = "workorderelement";

	/** The order's elements, deleted ones (status 0) left out. */
	public static WorkItem[] getWO(Context ctx, int workorderId) {
		return FlexContent.array(ctx, WorkItem.class, TABLE, "orderid=? AND status<>0", FlexContent.args(workorderId), "_id ASC");
	}

	public static WorkItem getId(Context ctx, int workitemId) {
		return FlexContent.first(ctx, WorkItem.class, TABLE, "_id=?", FlexContent.args(workitemId), null);
	}

	public static int Update(Context ctx, WorkItem item) {
		return FlexContent.update(ctx, TABLE, item, item.getWorkitemId());
	}
}
