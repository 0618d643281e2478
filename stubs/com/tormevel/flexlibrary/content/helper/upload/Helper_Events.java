/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): change events queued in
 * up_events. */
package com.tormevel.flexlibrary.content.helper.upload;

import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.upload.UP_Event;

public class Helper_Events {

	/** Queues the event; answers its row Uri. */
	public static Uri Save(Context ctx, UP_Event event) {
		return FlexContent.insert(ctx, "up_events", event);
	}
}
