/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): pictures as base64
 * strings, camera captures cached by name in the app's cache dir, gallery Uris as file paths.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class util_Photo {

	/** The cached picture of that name, or null. */
	public static Bitmap readCachedImage(Context ctx, String name) {
		return BitmapFactory.decodeFile(new File(ctx.getCacheDir(), name).getPath());
	}

	public static void deleteCachedImage(Context ctx, String name) {
		new File(ctx.getCacheDir(), name).delete();
	}

	/** Scaled down, keeping its aspect, so that its longer side is at most maxSize. */
	public static Bitmap imageResize(Bitmap image, int maxSize) {
		int w = image.getWidth();
		int h = image.getHeight();
		if (w <= maxSize && h <= maxSize) {
			return image;
		}
		float scale = (float) maxSize / Math.max(w, h);
		return Bitmap.createScaledBitmap(image, Math.round(w * scale), Math.round(h * scale), true);
	}

	/** JPEG, base64 encoded. */
	public static String encodeImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** The picture of a base64 string, or null for none or bad data. */
	public static Bitmap decodeImage(String encoded) {
		if (encoded == null || encoded.length() == 0) {
			return null;
		}
		try {
			byte[] data = Base64.decode(encoded, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The file path of a content Uri (MediaStore DATA column), or the Uri's own path; may be null. */
	public static String getRealPathFromURI(Context ctx, Uri uri) {
		Cursor c = ctx.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (c == null) {
			return uri.getPath();
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
