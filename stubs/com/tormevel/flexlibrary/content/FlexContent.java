/*
 * Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the common path of
 * every Helper_* class to FlexConnect's data through ContentResolver. A model's fields are its table's
 * columns (the id field is serialized as "_id"); rows become models and models become rows through Gson.
 */
package com.tormevel.flexlibrary.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Map;

public class FlexContent {

	public static final String AUTHORITY = "com.tormevel.flexconnector.workorder";
	private static final Gson GSON = new Gson();

	public static Uri uri(String table) {
		return Uri.parse("content://" + AUTHORITY + "/" + table);
	}

	/** Rows of the table as models; an empty list when there are none. */
	public static <T> ArrayList<T> list(Context ctx, Class<T> type, String table, String selection,
			String[] args, String order) {
		ArrayList<T> out = new ArrayList<T>();
		Cursor c = ctx.getContentResolver().query(uri(table), null, selection, args, order);
		if (c == null) {
			return out;
		}
		try {
			while (c.moveToNext()) {
				out.add(GSON.fromJson(row(c), type));
			}
		} finally {
			c.close();
		}
		return out;
	}

	/** The same rows as an array (empty when there are none). */
	@SuppressWarnings("unchecked")
	public static <T> T[] array(Context ctx, Class<T> type, String table, String selection, String[] args,
			String order) {
		ArrayList<T> rows = list(ctx, type, table, selection, args, order);
		return rows.toArray((T[]) Array.newInstance(type, rows.size()));
	}

	/** The first row, or null. */
	public static <T> T first(Context ctx, Class<T> type, String table, String selection, String[] args,
			String order) {
		ArrayList<T> rows = list(ctx, type, table, selection, args, order);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Inserts the model (its id too, unless 0) and answers the new row's Uri. */
	public static Uri insert(Context ctx, String table, Object model) {
		ContentValues values = values(model);
		Long id = values.getAsLong("_id");
		if (id != null && id == 0) {
			values.remove("_id");
		}
		return ctx.getContentResolver().insert(uri(table), values);
	}

	/** Writes the whole model over the row with the given id; answers the rows changed. */
	public static int update(Context ctx, String table, Object model, int id) {
		ContentValues values = values(model);
		values.remove("_id");
		return ctx.getContentResolver().update(ContentUris.withAppendedId(uri(table), id), values, null, null);
	}

	public static int delete(Context ctx, String table, String selection, String[] args) {
		return ctx.getContentResolver().delete(uri(table), selection, args);
	}

	/** Values as selection arguments. */
	public static String[] args(Object... values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = String.valueOf(values[i]);
		}
		return out;
	}

	private static JsonObject row(Cursor c) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < c.getColumnCount(); i++) {
			switch (c.getType(i)) {
			case Cursor.FIELD_TYPE_INTEGER:
				o.add(c.getColumnName(i), new JsonPrimitive(c.getLong(i)));
				break;
			case Cursor.FIELD_TYPE_STRING:
				o.add(c.getColumnName(i), new JsonPrimitive(c.getString(i)));
				break;
			default:
				break;
			}
		}
		return o;
	}

	private static ContentValues values(Object model) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(model).getAsJsonObject().entrySet()) {
			JsonPrimitive p = e.getValue().getAsJsonPrimitive();
			if (p.isString()) {
				values.put(e.getKey(), p.getAsString());
			} else {
				values.put(e.getKey(), p.getAsLong());
			}
		}
		return values;
	}
}
