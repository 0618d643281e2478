/*
 * Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): one grant of
 * projectpermissions, a project (projectid) or a project category (catid) for an employee.
 */
package com.tormevel.flexlibrary.content.model.data;

public class ProjectPermissions {

	private int projectid;
	private int catid;

	public int getProjectid() {
		return projectid;
	}

	public int getCatid() {
		return catid;
	}
}
