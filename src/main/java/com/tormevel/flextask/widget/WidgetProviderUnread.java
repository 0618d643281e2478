/*
 * Counts the work orders the stored session's employee has not read and shows that count in the
 * title. Row, tap and refresh handling are inherited and reached through the preference name and
 * row service it returns.
 */
package com.tormevel.flextask.widget;

import android.content.Context;

import com.tormevel.flexlibrary.content.helper.data.Helper_WorkOrder;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.utilities.util_Persist;

import java.util.ArrayList;

/**
 * Widget listing the work orders the signed-in employee has not opened yet. The title shows the
 * count. Rows, taps and refreshes work as in WidgetProviderUnassigned.
 */
public class WidgetProviderUnread extends WidgetProviderUnassigned {

    /**
     * The title: the unread count while someone is signed in.
     */
    @Override
    protected String title(Context context) {
        Session sess = util_Persist.retrieveSession(context);
        // With no stored session, or an employee id of 0 or below (such as the -1 left by logout),
        // the title has no count. Two unread orders give "UNREAD TASKS   (2 )".
        if (sess != null && sess.getSession_eid() > 0) {
            // The count is the size of the whole unread list, loaded again each time the title is
            // built.
            ArrayList<WorkOrder> items = Helper_WorkOrder.getMyUnread(context, 0, sess.getSession_eid());
            return "UNREAD TASKS   (" + items.size() + " )";
        }
        return "UNREAD TASKS ";
    }

    @Override
    protected String prefs() {
        return "UNREAD";
    }

    @Override
    protected Class<?> service() {
        return WidgetServiceUnread.class;
    }
}
