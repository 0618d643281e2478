/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): photos queued in
 * up_wo_photo, read back by server order (woid) or new task (lwoid). */
package com.tormevel.flexlibrary.content.helper.upload.wo;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.wo.UP_WO_photo;

public class Helper_UP_WO_Photo {

	static final String TABLE = "up_wo_photo";

	/** Queues the photo; answers its row Uri (ending in the local id). */
	public static Uri Save(Context ctx, UP_WO_photo photo) {
		return FlexContent.insert(ctx, TABLE, photo);
	}

	/** The photo with that local id, or null. */
	public static UP_WO_photo getID(Context ctx, int localId) {
		return FlexContent.first(ctx, UP_WO_photo.class, TABLE, "_id=?", FlexContent.args(localId), null);
	}

	public static int Update(Context ctx, UP_WO_photo photo) {
		return FlexContent.update(ctx, TABLE, photo, photo.getLocalId());
	}

	public static int deleteID(Context ctx, int localId) {
		return FlexContent.delete(ctx, TABLE, "_id=?", FlexContent.args(localId));
	}

	/** Deletes every photo of the new task. */
	public static int deleteLIID(Context ctx, int lwoid) {
		return FlexContent.delete(ctx, TABLE, "lwoid=?", FlexContent.args(lwoid));
	}

	public static UP_WO_photo[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, UP_WO_photo.class, TABLE, "woid=?", FlexContent.args(woid), "_id");
	}

	public static UP_WO_photo[] getLWO(Context ctx, int lwoid) {
		return FlexContent.array(ctx, UP_WO_photo.class, TABLE, "lwoid=?", FlexContent.args(lwoid), "_id");
	}
}
