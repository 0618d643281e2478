/*
 * Sets up the Robolectric device so the app finds FlexConnect as it would on a device: a package
 * entry, the content provider at its authority, a SyncCheck binder answering the bind intent, and
 * SQL data. The app's onCreate then runs against that state. Tests call install first, then
 * session to store a login, sql to change data during a test, and rows to read tables back as
 * short strings. All calls go through the one Robolectric application.
 */
package com.tormevel.flextask;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.tormevel.flexconnector.provider.FlexConnectProvider;
import com.tormevel.flexconnector.service.SyncCheck;
import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.utilities.Session;
import com.tormevel.flextask.ui.newTask.NewTaskActivity;
import com.tormevel.flextask.ui.viewTask.TaskActivity;
import com.tormevel.utilities.util_Persist;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Puts the FlexConnect stand-in into the Robolectric device: its package known to the PackageManager, its
 * provider registered at its authority, its SyncCheck binder answering the app's bind intent, and SQL loaded
 * into its data (the example data of stubs/ unless other statements are given); then the app's process start.
 */
public final class FlexConnectDevice {

	public static final String PACKAGE = "com.tormevel.flexconnector";
	public static final String EXAMPLE = "/com/tormevel/flexconnector/provider/flexconnect-example.sql";
	/** The broadcasts that ask FlexConnect to push an upload table (extra "syncTYPE") and to sync. */
	public static final String PUSH = "com.tormevel.flexconnector.pushItem";
	public static final String SYNC = "com.tormevel.flexconnect.doSync";

	private FlexConnectDevice() {
	}

	/**
	 * The steps run in a fixed order: static state reset, package, provider, service binding,
	 * data, then onCreate. The provider must be registered before sql can call it, and the data
	 * must be in place before onCreate reads it.
	 */
	public static void install(String... sql) {
		// The task screens keep their screen id in a static field: each test starts as a fresh process would.
		for (Class<?> c : new Class<?>[] { TaskActivity.class, NewTaskActivity.class }) {
			try {
				Field f = c.getDeclaredField("ActiveFragment");
				f.setAccessible(true);
				f.setLong(null, 0);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		shadowOf(app.getPackageManager()).installPackage(info);
		Robolectric.setupContentProvider(FlexConnectProvider.class, FlexConnectProvider.AUTHORITY);
		ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".service.SyncCheck");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service),
				service, SyncCheck.BINDER);
		// Passing no scripts loads the example data. Passing any scripts loads only those, so such
		// a script must bring every row its test needs.
		if (sql.length == 0) {
			sql = new String[] { FlexConnectProvider.read(FlexConnectDevice.class.getResourceAsStream(EXAMPLE)) };
		}
		for (String script : sql) {
			sql(script);
		}
		// On a device FlexConnect is there before the app's process starts, and that start reads its settings.
		app.onCreate();
	}

	/** Runs SQL statements on FlexConnect's data. */
	public static void sql(String statements) {
		// The whole script goes to the provider in one call, as the argument of the "execSQL"
		// method at the root uri.
		RuntimeEnvironment.getApplication().getContentResolver().call(FlexContent.uri(""), "execSQL", statements, null);
	}

	/** The rows of a FlexConnect table in _id order: columns joined by ',', rows by ';'. */
	public static String rows(String table, String columns, String where) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(FlexContent.uri(table),
				columns.split(",(?![^(]*\\))"), where, null, "_id");
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) {
			b.append(b.length() > 0 ? ";" : "");
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A null column is appended as "null", and an empty result gives "".
				b.append(i > 0 ? "," : "").append(c.getString(i));
			}
		}
		c.close();
		return b.toString();
	}

	/** Stores a session as the app's login does. */
	public static Session session(int eid, int company, int usergroup, long timeout) {
		Session s = new Session();
		s.setSession_eid(eid);
		s.setCompany(company);
		s.setSession_usergroup(usergroup);
		s.setSession_timeout(timeout);
		util_Persist.storeSession(RuntimeEnvironment.getApplication(), s);
		return s;
	}
}
