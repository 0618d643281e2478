/*
 * Turns a category broadcast into HomeActivity filtered to that category. It reads the int
 * "catid", adds FILTER_TYPE and FILTER_TEXT to the same extras bundle, and starts the activity by
 * explicit package and class name.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tormevel.flextask.utils.TaskFilters;
import com.tormevel.utilities.L;

public class MyCategoryTaskView extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i("TAG_CAT", "My category on receive");
        Bundle extras = intent.getExtras();
        int catid = extras.getInt("catid");
        L.i("TAG_CAT", "My category on receive");
        // Filter the home list by category
        extras.putInt("FILTER_TYPE", TaskFilters.FILTER_CATEGORY);
        // The id is sent as decimal text, so catid 7 becomes "7". A missing catid gives 0.
        extras.putString("FILTER_TEXT", ""+catid);
        Intent notify = new Intent();
        notify.setClassName("com.tormevel.flextask", "com.tormevel.flextask.ui.HomeActivity");
        notify.putExtras(extras);
        // NEW_TASK is needed because a receiver context is not an activity.
        notify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(notify);
    }

}
