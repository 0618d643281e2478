/*
 * Stand-in for FlexConnect's SyncCheck service (FlexConnect is a companion app that can't be had).
 * There is no server behind the stand-in, so no sync is ever running: doCheck answers 0.
 */
package com.tormevel.flexconnector.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tormevel.flexconnector.SyncCheckService;

public class SyncCheck extends Service {

	public static final SyncCheckService.Stub BINDER = new SyncCheckService.Stub() {
		@Override
		public int doCheck(int control) {
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return BINDER;
	}
}
