/*
 * Handles a jump to HomeActivity. It resets the session's note_task to 0 and saves it, sends
 * ACTION_CLOSE_SYSTEM_DIALOGS, and then starts HomeActivity.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.ui.HomeActivity;
import com.tormevel.utilities.L;
import com.tormevel.utilities.util_Persist;

public class TaskJumpMy extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TASK", "Receiver: Jump My");
        Session sess = util_Persist.retrieveSession(context);
        sess.setNote_task(0);
        // The session is saved right after the change because it is read again from storage each
        // time.
        util_Persist.storeSession(context, sess);
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
        Intent notify = new Intent(context, HomeActivity.class);
        // NEW_TASK is required when starting from a receiver context. CLEAR_TOP removes activities
        // above an existing HomeActivity.
        notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(notify);
    }

}
