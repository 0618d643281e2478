/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the Uri of FlexConnect's projects table. */
package com.tormevel.flexlibrary.content.provider.data;

import android.net.Uri;

import com.tormevel.flexlibrary.content.FlexContent;

public class Provider_Project {

	/** Rows _id, name, reference, region, country, logo (and categoryid). */
	public static final Uri CONTENT_URI = FlexContent.uri("projects");
}
