/*
 * Sets up process-wide state when the app starts. It takes an initial connection state and
 * installs a crash reporter as the default uncaught-exception handler. It then keeps that
 * connection state so other components can read or replace it through the getter and setter.
 */
package com.tormevel.flextask.home;

import android.app.Application;

import com.tormevel.flexlibrary.content.helper.Helper_ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.utilities.CrashErrorReporter;
import com.tormevel.utilities.util_Persist;

public class CGAApp extends Application {

    public static String TAG = CGAApp.class.getSimpleName();
    private ConnectionState cState;

	@Override
	public void onCreate() {
		super.onCreate();
        // The state is read only once, here; any later change reaches other components only
        // through setConnectionState.
        cState = Helper_ConnectionState.getState(getApplicationContext(), 99);

        Long lastCrash = util_Persist.retrieveLong(getApplicationContext(), "APP_CRASH");
        lastCrash.longValue();
        System.currentTimeMillis();
        // Every thread that has no handler of its own now reports uncaught exceptions through
        // CrashErrorReporter.
        Thread.setDefaultUncaughtExceptionHandler(new CrashErrorReporter(getApplicationContext()));

	}

    public ConnectionState getConnectionState(){
        return cState;
    }
    public void setConnectionState(ConnectionState cState){
        this.cState = cState;
    }


}
