/*
 * Reads the "woid" extra, which defaults to 0, and logs it. No activity is started and no data is
 * changed.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormevel.utilities.L;

public class TaskViewMulti extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TASK", "Multi Start");
        Bundle intent_extras = intent.getExtras();
        int id = intent_extras.getInt("woid", 0);
        L.i("TASK", "Multi ID: "+id);
    }

}
