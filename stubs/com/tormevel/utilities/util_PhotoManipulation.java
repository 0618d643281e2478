/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): base64 images as
 * Drawables (company and project logos).
 */
package com.tormevel.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class util_PhotoManipulation {

	/** The image as a Drawable, or null when there is none; type ("" or "PP") does not change it. */
	public static Drawable getImageDrawable(Context ctx, String encodedImage, String type) {
		Bitmap image = util_Photo.decodeImage(encodedImage);
		return image == null ? null : new BitmapDrawable(ctx.getResources(), image);
	}
}
