/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the subcontractors' employees (table subemployees). */
package com.tormevel.flexlibrary.content.helper.data.subcontractor;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;

import java.util.ArrayList;

public class Helper_SubEmployee {

	static final String TABLE = "subemployees";
	private static final String ACTIVE = "status=1 AND subid=?";
	private static final String ORDER = "surname ASC, firstname ASC";

	/** The sub-employee by id, whatever the status, or null. */
	public static SubEmployee getSubemployee(Context ctx, int subemployeeId) {
		return FlexContent.first(ctx, SubEmployee.class, TABLE, "_id=?", FlexContent.args(subemployeeId), null);
	}

	public static SubEmployee getSubemployeeForId(Context ctx, int subemployeeId) {
		return getSubemployee(ctx, subemployeeId);
	}

	/** The subcontractor's active employees. */
	public static ArrayList<SubEmployee> listCompany(Context ctx, int subcontractorId) {
		return FlexContent.list(ctx, SubEmployee.class, TABLE, ACTIVE, FlexContent.args(subcontractorId), ORDER);
	}

	/** The subcontractor's active employees whose first name or surname holds the text. */
	public static ArrayList<SubEmployee> filterCompany(Context ctx, int subcontractorId, String text) {
		String like = "%" + text + "%";
		return FlexContent.list(ctx, SubEmployee.class, TABLE, ACTIVE + " AND (firstname LIKE ? OR surname LIKE ?)",
				FlexContent.args(subcontractorId, like, like), ORDER);
	}
}
