/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a project, one row of projects. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class Project {

	@SerializedName("_id")
	private int projectid;
	@SerializedName("name")
	private String sitename = "";
	@SerializedName("reference")
	private String projectReference = "";
	/** The project category that ProjectPermissions.catid grants. */
	private int categoryid;

	public int getProjectid() {
		return projectid;
	}

	public String getSitename() {
		return sitename;
	}

	public String getProjectReference() {
		return projectReference;
	}

	public int getCategoryid() {
		return categoryid;
	}
}
