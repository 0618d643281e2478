/*
 * Forwards a request to create a task from a file to NewTaskActivity. Only wo_source and filePath
 * are copied into a fresh bundle, and each defaults to an empty string when missing. The file path
 * is logged before the activity starts.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormevel.utilities.L;

public class TaskNewFromPDF extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TAG", "receiver TaskNewFromPDF");
        Bundle extras = intent.getExtras();
        String source = extras.getString("wo_source", "");
        String _filePath = extras.getString("filePath", "");
        L.i("TAG", "receiver" + _filePath);
        Intent notify = new Intent();
        notify.setClassName("com.tormevel.flextask", "com.tormevel.flextask.ui.newTask.NewTaskActivity");
        Bundle taskExtras = new Bundle();
        taskExtras.putString("wo_source", source);
        // No wo_source_id is passed here, unlike TaskNew.
        taskExtras.putString("filePath", _filePath);

        notify.putExtras(taskExtras);
        notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notify);
    }

}
