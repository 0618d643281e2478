/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): status changes queued
 * in up_wo_status. */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_status;

public class Helper_UP_WO_Status {

	public static Uri Save(Context ctx, UP_WO_status status) {
		return FlexContent.insert(ctx, "up_wo_status", status);
	}
}
