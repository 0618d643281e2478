/*
 * Shows a splash screen, and one second after each resume runs a background task that calls
 * Helper_Sync.bulkUpdateStatus with ConnectControl.CONNECT_ENABLE and 1. When the task finishes it
 * opens StartPage and finishes the splash.
 */
package com.tormevel.flextask.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.tormevel.flexlibrary.content.helper.Helper_Sync;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flextask.R;
import com.tormevel.flextask.utils.ConnectControl;

public class SplashActivity extends Activity {
	
	public static final String TAG = SplashActivity.class.getSimpleName();
	Context context;
	Long F_MINUTE = 60000L;
	ConnectionState cState = null;
	final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		context = getApplicationContext();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Each resume schedules the delayed task again; onPause removes the one still pending.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// Start Sync Thread
				SyncUpdateTask st = new SyncUpdateTask(context);
				st.execute();
			}
		}, 1000);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending callback and message, so leaving within the first
		// second never starts the task.
		handler.removeCallbacksAndMessages(null);
	}

	// AsyncTask to update the sync status before opening the start page
	private class SyncUpdateTask extends AsyncTask<Void, Void, String> {

		Context context;

		SyncUpdateTask(Context c) {
			context = c;
		}

		@Override
		public String doInBackground(Void... params) {

			// Any exception is swallowed and SUCCESS is returned anyway, so StartPage opens even
			// when the status update fails.
			try {
				Helper_Sync.bulkUpdateStatus(context,
						ConnectControl.CONNECT_ENABLE, 1);

			} catch (Exception e) {
			}

			return ("SUCCESS");
		}

		@Override
		public void onPostExecute(String result) {

			Intent intent = new Intent(getApplicationContext(),
					StartPage.class);
			startActivity(intent);
			finish();

		}
	}

}
