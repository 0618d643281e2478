/*
 * Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a user group, one row
 * of usergroups: which projects it sees (selectprojects 0 all, 1 the employee's, 2 by category permission)
 * and its permission levels 0..3 for the modules "WO" and "TER".
 */
package com.tormevel.flexlibrary.content.model.data;

public class Usergroup {

	private int selectprojects;
	private int wo;
	private int ter;

	public int getSelectprojects() {
		return selectprojects;
	}

	public int getWo() {
		return wo;
	}

	public int getTer() {
		return ter;
	}
}
