/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): user groups (table usergroups). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.Usergroup;

public class Helper_Usergroups {

	static final String TABLE = "usergroups";

	/** The group by id; a group with nothing granted (all zero) when it is missing. */
	public static Usergroup getGroupForId(Context ctx, int usergroupId) {
		Usergroup g = FlexContent.first(ctx, Usergroup.class, TABLE, "_id=?", FlexContent.args(usergroupId), null);
		return g == null ? new Usergroup() : g;
	}

	public static Usergroup getEmployeeGroup(Context ctx, int usergroupId) {
		return getGroupForId(ctx, usergroupId);
	}
}
