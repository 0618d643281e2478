/*
 * Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): one grant of
 * projectpermissions, a project (projectid) or a project category (catid) for an employee.
 */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class ProjectPermissions {

	@SerializedName("_id")
	private int projectpermissionsId;
	private int employeeid;
	private int projectid;
	private int catid;

	public int getProjectid() {
		return projectid;
	}

	public int getCatid() {
		return catid;
	}
}
