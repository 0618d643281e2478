/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): FlexConnect's sync
 * control, one sync_status row per table: when it syncs next (ms) and whether it syncs at all. */
package com.tormevel.flexlibrary.content.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;

public class Helper_Sync {

	/** Makes each table due at nextMs. */
	public static void bulkSetNext(Context ctx, String[] tables, long nextMs) {
		set(ctx, tables, "next", nextMs);
	}

	/** Switches syncing of each table on (1) or off (0). */
	public static void bulkUpdateStatus(Context ctx, String[] tables, int status) {
		set(ctx, tables, "status", status);
	}

	private static void set(Context ctx, String[] tables, String column, long value) {
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = FlexContent.uri("sync_status");
		for (String table : tables) {
			ContentValues v = new ContentValues();
			v.put(column, value);
			if (cr.update(uri, v, "name=?", FlexContent.args(table)) == 0) {
				v.put("name", table);
				cr.insert(uri, v);
			}
		}
	}
}
