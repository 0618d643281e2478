/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): work-order categories (table workordercategory). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;
import android.text.TextUtils;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.WorkOrderCatgeory;

import java.util.ArrayList;
import java.util.Collections;

public class Helper_WorkorderCategory {

	static final String TABLE = "workordercategory";

	public static WorkOrderCatgeory getCategory(Context ctx, int wocategoryId) {
		return FlexContent.first(ctx, WorkOrderCatgeory.class, TABLE, "_id=?", FlexContent.args(wocategoryId), null);
	}

	/** The categories a user group may use: the data holds no restriction by group, so all of them. */
	public static WorkOrderCatgeory[] getAllforEmployee(Context ctx, int usergroup) {
		return FlexContent.array(ctx, WorkOrderCatgeory.class, TABLE, null, null, "name ASC");
	}

	/** The categories with these ids. */
	public static WorkOrderCatgeory[] getAll_Filtered(Context ctx, String[] wocategoryIds) {
		return FlexContent.array(ctx, WorkOrderCatgeory.class, TABLE,
				"_id IN (" + TextUtils.join(",", Collections.nCopies(wocategoryIds.length, "?")) + ")", wocategoryIds, "name ASC");
	}

	/** The categories with these ids; every category when the list is empty. */
	public static WorkOrderCatgeory[] getAll_Filtered(Context ctx, ArrayList<String> wocategoryIds) {
		if (wocategoryIds == null || wocategoryIds.isEmpty()) {
			return getAllforEmployee(ctx, 0);
		}
		return getAll_Filtered(ctx, wocategoryIds.toArray(new String[wocategoryIds.size()]));
	}
}
