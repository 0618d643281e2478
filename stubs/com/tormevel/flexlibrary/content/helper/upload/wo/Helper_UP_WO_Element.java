/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): job elements queued in
 * up_wo_element, read back by server order (woid) or new task (lwoid). */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_element;

public class Helper_UP_WO_Element {

	static final String TABLE = "up_wo_element";

	public static Uri Save(Context ctx, UP_WO_element item) {
		return FlexContent.insert(ctx, TABLE, item);
	}

	/** The element with that local id, or null. */
	public static UP_WO_element getID(Context ctx, int localId) {
		return FlexContent.first(ctx, UP_WO_element.class, TABLE, "_id=?", FlexContent.args(localId), null);
	}

	public static int Update(Context ctx, UP_WO_element item) {
		return FlexContent.update(ctx, TABLE, item, item.getLocalId());
	}

	public static int deleteID(Context ctx, int localId) {
		return FlexContent.delete(ctx, TABLE, "_id=?", FlexContent.args(localId));
	}

	/** Deletes every element of the new task. */
	public static int deleteLIID(Context ctx, int lwoid) {
		return FlexContent.delete(ctx, TABLE, "lwoid=?", FlexContent.args(lwoid));
	}

	public static UP_WO_element[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, UP_WO_element.class, TABLE, "woid=?", FlexContent.args(woid), "_id");
	}

	public static UP_WO_element[] getLWO(Context ctx, int lwoid) {
		return FlexContent.array(ctx, UP_WO_element.class, TABLE, "lwoid=?", FlexContent.args(lwoid), "_id");
	}
}
