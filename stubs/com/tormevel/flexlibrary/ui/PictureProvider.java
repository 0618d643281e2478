/*
 * Replacement for the maker's UI library (com.tormevel.flexlibrary can't be had): serves the app's cache dir as
 * content://<package>.pictures/<name>, so that the device's camera, handed such a Uri by PictureActivity, can
 * write its photo there.
 */
package com.tormevel.flexlibrary.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class PictureProvider extends ContentProvider {

	static Uri uri(Context ctx, String name) {
		return Uri.parse("content://" + ctx.getPackageName() + ".pictures/" + name);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(file, mode.contains("w")
				? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
				: ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
