/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): time records queued in
 * up_wo_time_management. */
package com.tormevel.flexlibrary.content.helper.upload.timemanagement;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.timemanagement.UP_TER_TimeManagement;

public class Helper_UP_TER_Time {

	static final String TABLE = "up_wo_time_management";

	public static Uri Save(Context ctx, UP_TER_TimeManagement time) {
		return FlexContent.insert(ctx, TABLE, time);
	}

	public static int Update(Context ctx, UP_TER_TimeManagement time) {
		return FlexContent.update(ctx, TABLE, time, time.getLocalId());
	}

	/** The running record (complete 0) of that source, newest first, or null. */
	public static UP_TER_TimeManagement getSourceID(Context ctx, String source, int sourceid) {
		return FlexContent.first(ctx, UP_TER_TimeManagement.class, TABLE, "source=? AND sourceid=? AND complete=0",
				FlexContent.args(source, sourceid), "_id DESC");
	}

	/** Every time record of the work order, oldest first. */
	public static UP_TER_TimeManagement[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, UP_TER_TimeManagement.class, TABLE, "source='WO' AND sourceid=?",
				FlexContent.args(woid), "starttime");
	}
}
