/*
 * Stand-in for FlexConnect's shared data (FlexConnect is a companion app that can't be had): one SQLite
 * database behind one ContentProvider, one table per model. Uris are content://<authority>/<table>[/<_id>].
 * The tables come from schema-data.sql and schema-upload.sql beside this file; call("execSQL", sql) runs
 * further statements, such as the example data in flexconnect-example.sql.
 */
package com.tormevel.flexconnector.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.util.Scanner;

public class FlexConnectProvider extends ContentProvider {

	public static final String AUTHORITY = "com.tormevel.flexconnector.workorder";
	static final String[] SCHEMA = { "schema-data.sql", "schema-upload.sql" };

	private SQLiteOpenHelper db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), "flexconnect.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				for (String file : SCHEMA) {
					execScript(d, read(FlexConnectProvider.class.getResourceAsStream(file)));
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	public static String read(InputStream in) {
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** Runs a script of statements, each ending with ';' at the end of a line. */
	static void execScript(SQLiteDatabase d, String script) {
		for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
			String sql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
			if (sql.length() > 0) {
				d.execSQL(sql);
			}
		}
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id=" + ContentUris.parseId(uri);
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = db.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.getWritableDatabase().insertOrThrow(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = db.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if ("execSQL".equals(method)) {
			execScript(db.getWritableDatabase(), arg);
		}
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd." + AUTHORITY;
	}

}
