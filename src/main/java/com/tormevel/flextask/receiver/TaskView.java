/*
 * Opens TaskActivity with the broadcast's extras passed on unchanged. NEW_TASK allows the start
 * from a receiver, and CLEAR_TOP removes activities above an existing TaskActivity.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormevel.flextask.ui.viewTask.TaskActivity;

public class TaskView extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Intent notify = new Intent(context, TaskActivity.class);
        notify.putExtras(extras);
        notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notify);
    }

}
