/*
 * On every broadcast it receives, it calls NetworkUtil.getConnectivityStatusString; the returned
 * string is not used here.
 */
package com.tormevel.flextask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormevel.utilities.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        NetworkUtil.getConnectivityStatusString(context);
    }

}
