/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): signatures queued in
 * up_wo_signature. */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_Signature;

public class Helper_UP_WO_Signature {

	static final String TABLE = "up_wo_signature";

	public static Uri Save(Context ctx, UP_WO_Signature sig) {
		return FlexContent.insert(ctx, TABLE, sig);
	}

	/** The latest signature of that type (1 owner/operator, 2 requestor) on the server order, or null. */
	public static UP_WO_Signature getWOType(Context ctx, int woid, int type) {
		return FlexContent.first(ctx, UP_WO_Signature.class, TABLE, "woid=? AND type=?",
				FlexContent.args(woid, type), "_id DESC");
	}
}
