/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a location of a project, one row of projectlocations. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class ProjectLocations {

	@SerializedName("_id")
	private int projectlocationsId;
	private String name = "";

	public int getProjectlocationsId() {
		return projectlocationsId;
	}

	public String getName() {
		return name;
	}
}
