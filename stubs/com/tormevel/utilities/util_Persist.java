/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): the app's stored
 * state in SharedPreferences: the Session and ConnectionState (as Gson JSON) and named values.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.tormevel.flexlibrary.content.model.utilities.ConnectionState;
import com.tormevel.flexlibrary.content.model.utilities.Session;

public class util_Persist {

	private static final Gson GSON = new Gson();
	private static final String SESSION = "SESSION";
	private static final String CONNECTION_STATE = "CONNECTION_STATE";

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("flex_utilities", Context.MODE_MULTI_PROCESS);
	}

	private static SharedPreferences.Editor edit(Context ctx) {
		return prefs(ctx).edit();
	}

	/** The stored session, or a fresh one (eid 0) when none is stored. */
	public static Session retrieveSession(Context ctx) {
		Session s = GSON.fromJson(prefs(ctx).getString(SESSION, null), Session.class);
		return s == null ? new Session() : s;
	}

	public static void storeSession(Context ctx, Session sess) {
		edit(ctx).putString(SESSION, GSON.toJson(sess)).commit();
	}

	/** The stored connection state, or a fresh one when none is stored. */
	public static ConnectionState retrieveConnectionState(Context ctx) {
		ConnectionState s = GSON.fromJson(prefs(ctx).getString(CONNECTION_STATE, null), ConnectionState.class);
		return s == null ? new ConnectionState() : s;
	}

	public static void storeConnectionState(Context ctx, ConnectionState state) {
		edit(ctx).putString(CONNECTION_STATE, GSON.toJson(state)).commit();
	}

	public static int retrieveInt(Context ctx, String key) {
		return prefs(ctx).getInt(key, 0);
	}

	public static void storeInt(Context ctx, String key, int value) {
		edit(ctx).putInt(key, value).commit();
	}

	public static boolean retrieveBoolean(Context ctx, String key) {
		return prefs(ctx).getBoolean(key, false);
	}

	public static void storeBoolean(Context ctx, String key, boolean value) {
		edit(ctx).putBoolean(key, value).commit();
	}

	public static long retrieveLong(Context ctx, String key) {
		return prefs(ctx).getLong(key, 0);
	}

	public static void storeLong(Context ctx, String key, long value) {
		edit(ctx).putLong(key, value).commit();
	}
}
