/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the company's employees (table employees). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.Employee;

import java.util.ArrayList;

public class Helper_Employee {

	static final String TABLE = "employees";
	private static final String ACTIVE = "status=1 AND user_active=1";
	private static final String ORDER = "surname ASC, firstname ASC";

	/** The employee by id, whatever the status, or null. */
	public static Employee getEmployee(Context ctx, int employeeId) {
		return FlexContent.first(ctx, Employee.class, TABLE, "_id=?", FlexContent.args(employeeId), null);
	}

	public static Employee getEmployeeForUserId(Context ctx, int employeeId) {
		return getEmployee(ctx, employeeId);
	}

	/** The active employees. */
	public static ArrayList<Employee> listEmployees(Context ctx) {
		return FlexContent.list(ctx, Employee.class, TABLE, ACTIVE, null, ORDER);
	}

	/** The active employees whose first name or surname holds the text. */
	public static ArrayList<Employee> filterEmployees(Context ctx, String text) {
		String like = "%" + text + "%";
		return FlexContent.list(ctx, Employee.class, TABLE, ACTIVE + " AND (firstname LIKE ? OR surname LIKE ?)",
				FlexContent.args(like, like), ORDER);
	}
}
