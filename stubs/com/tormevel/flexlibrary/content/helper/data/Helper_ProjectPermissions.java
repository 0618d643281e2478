/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the projects and project categories granted to employees (table projectpermissions). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.ProjectPermissions;

import java.util.ArrayList;

public class Helper_ProjectPermissions {

	static final String TABLE = "projectpermissions";

	/** The employee's project-category grant, or null when the employee has none. */
	public static ProjectPermissions getUserCategoryPermission(Context ctx, int employeeId) {
		return FlexContent.first(ctx, ProjectPermissions.class, TABLE, "employeeid=? AND catid>0",
				FlexContent.args(employeeId), "_id ASC");
	}

	/** The ids of the projects granted to the employee. */
	public static String[] getEmployee(Context ctx, int employeeId) {
		ArrayList<String> ids = new ArrayList<String>();
		for (ProjectPermissions p : FlexContent.list(ctx, ProjectPermissions.class, TABLE, "employeeid=? AND projectid>0",
				FlexContent.args(employeeId), "projectid ASC")) {
			ids.add(String.valueOf(p.getProjectid()));
		}
		return ids.toArray(new String[ids.size()]);
	}
}
