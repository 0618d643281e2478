/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the company's options (table flexoptions: name, value). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.google.gson.JsonObject;
import com.tormevel.flexlibrary.content.FlexContent;

public class Helper_FlexOption {

	static final String TABLE = "flexoptions";

	/** The option's value, or null when the option is missing. */
	public static String getID(Context ctx, String name) {
		JsonObject o = FlexContent.first(ctx, JsonObject.class, TABLE, "name=?", FlexContent.args(name), null);
		return o == null || !o.has("value") ? null : o.get("value").getAsString();
	}
}
