/*
 * Marks all of the signed-in employee's unread work orders as read in local storage. It resets
 * note_task and broadcasts a cancelNotification request carrying noteType 101. It then updates
 * each order, saves a single "WO_Read_All" event and asks the connector to push queued events. The
 * session's eid serves as the query key, the ownership test and the event's source and author.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormevel.flexlibrary.content.helper.data.Helper_WOCC;
import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.helper.upload.Helper_Events;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.upload.UP_Event;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

public class TaskMarkRead extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TASK", "Receiver: Mark Read");
        Session sess = util_Persist.retrieveSession(context);
        sess.setNote_task(0);
        util_Persist.storeSession(context, sess);
        Intent it = new Intent();
        it.setAction("com.tormevel.flex.cancelNotification");
        it.putExtra("noteType", 101);
        context.sendBroadcast(it);

        ArrayList<WorkOrder> unread = Helper_WorkOrder.getMyUnread(context, 0, sess.getSession_eid());
        for (WorkOrder wo : unread) {
            L.i("TASK_READ", wo.toString());
            // An order with companyid 0 that this employee owns keeps its read flag on the order
            // itself. Any other order uses the employee's CC record, and an order with no such
            // record is left unchanged.
            if(wo.getCompanyid() == 0 && wo.getOwner() == sess.getSession_eid()) {
                wo.setRead_assigned(1);
                Helper_WorkOrder.Update(context, wo);
            } else {
                WOCC cc = Helper_WOCC.getCCForEmployee(context, wo.getWorkorderId(), 0, sess.getSession_eid());
                if(cc != null){
                    cc.setRead(1);
                    Helper_WOCC.Update(context, cc);
                }
            }
        }

        // Save Event Queue Entry
        UP_Event new_event = new UP_Event();
        new_event.setSource("WO_Read_All");
        new_event.setSourceid(sess.getSession_eid());
        // The event time is in seconds: 1700000000123 ms becomes 1700000000.
        new_event.setDate(System.currentTimeMillis() / 1000L);
        new_event.setBy(sess.getSession_eid());
        // The event is saved before the push broadcast so that it is already queued when the push
        // runs.
        Helper_Events.Save(context, new_event);

        // Execute Push Request
        Intent triggerPush = new Intent();
        triggerPush.setAction("com.tormevel.flexconnector.pushItem");
        // "up_events" tells the connector which queue to upload.
        triggerPush.putExtra("syncTYPE", "up_events");
        context.sendBroadcast(triggerPush);
    }
}
