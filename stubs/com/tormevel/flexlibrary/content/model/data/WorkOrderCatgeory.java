/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a work-order category, one row of workordercategory. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class WorkOrderCatgeory {

	// The widgets read and write these fields directly.
	@SerializedName("_id")
	public int wocategoryId;
	public String name = "";
	/** Colours "#RRGGBB", or "". */
	public String background = "";
	public String font = "";

	public int getWocategoryId() {
		return wocategoryId;
	}

	public String getName() {
		return name;
	}

	public String getBackground() {
		return background;
	}

	public String getFont() {
		return font;
	}
}
