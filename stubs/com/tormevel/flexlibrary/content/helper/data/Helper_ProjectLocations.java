/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): locations of projects (table projectlocations). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.ProjectLocations;

public class Helper_ProjectLocations {

	static final String TABLE = "projectlocations";

	/** The project's locations. */
	public static ProjectLocations[] getProjectTree(Context ctx, int projectid) {
		return FlexContent.array(ctx, ProjectLocations.class, TABLE, "projectid=?", FlexContent.args(projectid), "name ASC");
	}

	public static ProjectLocations getProjectLocationsForId(Context ctx, int projectlocationsId) {
		return FlexContent.first(ctx, ProjectLocations.class, TABLE, "_id=?", FlexContent.args(projectlocationsId), null);
	}
}
