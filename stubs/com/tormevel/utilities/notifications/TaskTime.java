/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): the running time
 * tracker: "NOTE_TER_ACTIVE" (a timer runs) and "NOTE_TER_ACTIVE_ID" (its work order), shown as an ongoing
 * notification.
 */
package com.tormevel.utilities.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.utilities.util_Persist;

public class TaskTime {

	private static final String ACTIVE = "NOTE_TER_ACTIVE";
	private static final String ACTIVE_ID = "NOTE_TER_ACTIVE_ID";
	private static final int NOTIFICATION_ID = 1011;

	/** Starts the timer on wo; false when one already runs on another work order. */
	public static boolean startNotifications(Context ctx, Session sess, WorkOrder wo, boolean notify) {
		if (util_Persist.retrieveBoolean(ctx, ACTIVE) && util_Persist.retrieveInt(ctx, ACTIVE_ID) != wo.getWorkorderId()) {
			return false;
		}
		util_Persist.storeBoolean(ctx, ACTIVE, true);
		util_Persist.storeInt(ctx, ACTIVE_ID, wo.getWorkorderId());
		if (notify) {
			manager(ctx).notify(NOTIFICATION_ID, new Notification.Builder(ctx)
					.setSmallIcon(ctx.getApplicationInfo().icon).setContentTitle("Tracking Time")
					.setContentText(wo.getName()).setOngoing(true).build());
		}
		return true;
	}

	/** Ends whatever timer runs. */
	public static void endNotifications(Context ctx, Session sess, WorkOrder wo) {
		util_Persist.storeBoolean(ctx, ACTIVE, false);
		util_Persist.storeInt(ctx, ACTIVE_ID, 0);
		manager(ctx).cancel(NOTIFICATION_ID);
	}

	private static NotificationManager manager(Context ctx) {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
