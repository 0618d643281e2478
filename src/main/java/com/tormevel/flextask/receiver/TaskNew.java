/*
 * Forwards a new-task request to NewTaskActivity. It copies only wo_source and wo_source_id into a
 * fresh bundle, so other incoming extras are dropped. A missing value becomes an empty string.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TaskNew extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String source = extras.getString("wo_source", "");
        String sourceid = extras.getString("wo_source_id", "");
        Intent notify = new Intent();
        notify.setClassName("com.tormevel.flextask", "com.tormevel.flextask.ui.newTask.NewTaskActivity");
        Bundle taskExtras = new Bundle();
        taskExtras.putString("wo_source", source);
        taskExtras.putString("wo_source_id", sourceid);
        notify.putExtras(taskExtras);
        // Only NEW_TASK is set, with no CLEAR_TOP, so any activities already in the task stay in
        // place.
        notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notify);
    }

}
