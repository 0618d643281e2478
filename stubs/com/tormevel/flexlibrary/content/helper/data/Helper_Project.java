/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): projects (table projects, also served by Provider_Project). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;
import android.text.TextUtils;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.Project;

import java.util.Collections;

public class Helper_Project {

	static final String TABLE = "projects";
	private static final String LIKE = "(name LIKE ? OR reference LIKE ?)";
	private static final String OWN = "_id IN (SELECT projectid FROM " + Helper_ProjectPermissions.TABLE + " WHERE employeeid=?)";

	private static Project[] get(Context ctx, String selection, String... args) {
		return FlexContent.array(ctx, Project.class, TABLE, selection, args, "name ASC");
	}

	public static Project getProjectForId(Context ctx, int projectid) {
		return FlexContent.first(ctx, Project.class, TABLE, "_id=?", FlexContent.args(projectid), null);
	}

	public static Project[] getAllProjects(Context ctx) {
		return get(ctx, null);
	}

	/** The projects with these ids. */
	public static Project[] getAllProjects_Filtered(Context ctx, String[] projectIds) {
		return get(ctx, "_id IN (" + TextUtils.join(",", Collections.nCopies(projectIds.length, "?")) + ")", projectIds);
	}

	/** The projects granted to the employee. */
	public static Project[] getAllProjectsforEmployee(Context ctx, int employeeId) {
		return get(ctx, OWN, FlexContent.args(employeeId));
	}

	/** The projects the user group picks from: the employee's own when it selects projects (1), else all. */
	public static Project[] getAllProjectsforEmployee(Context ctx, int employeeId, int usergroup) {
		return own(ctx, usergroup) ? getAllProjectsforEmployee(ctx, employeeId) : getAllProjects(ctx);
	}

	/** The 3-argument list for the employee's own user group, narrowed to names or references holding the text. */
	public static Project[] filterAllProjectsforEmployee(Context ctx, int employeeId, String text) {
		Employee e = Helper_Employee.getEmployee(ctx, employeeId);
		String like = "%" + text + "%";
		if (own(ctx, e == null ? 0 : e.getUsergroup())) {
			return get(ctx, OWN + " AND " + LIKE, FlexContent.args(employeeId, like, like));
		}
		return get(ctx, LIKE, like, like);
	}

	private static boolean own(Context ctx, int usergroup) {
		return Helper_Usergroups.getGroupForId(ctx, usergroup).getSelectprojects() == 1;
	}

	public static Project[] getAllProjectsforCategory(Context ctx, int projectCategoryId) {
		return get(ctx, "categoryid=?", FlexContent.args(projectCategoryId));
	}

	public static Project[] getAllFilterProjectsforCategory(Context ctx, int projectCategoryId, String text) {
		String like = "%" + text + "%";
		return get(ctx, "categoryid=? AND " + LIKE, FlexContent.args(projectCategoryId, like, like));
	}
}
