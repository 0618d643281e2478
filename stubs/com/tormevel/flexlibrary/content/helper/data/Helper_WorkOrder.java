/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): work orders (table DATA_WO_workorder). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;
import android.database.SQLException;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.WorkOrder;

import java.util.ArrayList;

public class Helper_WorkOrder {

	static final String TABLE = "DATA_WO_workorder";

	/** The orders matching a WHERE clause the app builds; an empty list also when the SQL is invalid. */
	public static ArrayList<WorkOrder> _execute(Context ctx, String selection, String order) {
		try {
			return FlexContent.list(ctx, WorkOrder.class, TABLE, selection, null, order);
		} catch (SQLException e) {
			return new ArrayList<WorkOrder>();
		}
	}

	/** The order by id, or null (any status). */
	public static WorkOrder getEmployeeGroup(Context ctx, int workorderId) {
		return FlexContent.first(ctx, WorkOrder.class, TABLE, "_id=?", FlexContent.args(workorderId), null);
	}

	public static WorkOrder getGroupForId(Context ctx, int workorderId) {
		return getEmployeeGroup(ctx, workorderId);
	}

	public static WorkOrder getOrder(Context ctx, int workorderId) {
		return getEmployeeGroup(ctx, workorderId);
	}

	/**
	 * The orders MessageRead.checkWO calls unread: owned by the employee in the company and not read by the
	 * owner, or else with the employee's CC row unread.
	 */
	public static ArrayList<WorkOrder> getMyUnread(Context ctx, int companyid, int employeeId) {
		return FlexContent.list(ctx, WorkOrder.class, TABLE, "CASE WHEN companyid=? AND owner=? THEN read_assigned=0 ELSE _id IN (SELECT woid FROM "
				+ Helper_WOCC.TABLE + " WHERE " + Helper_WOCC.FOR_EMPLOYEE + " AND read=0) END",
				FlexContent.args(companyid, employeeId, Helper_WOCC.code(companyid), employeeId), "duedate ASC");
	}

	/** Writes the order back to its row (local only); answers the rows changed. */
	public static int Update(Context ctx, WorkOrder wo) {
		return FlexContent.update(ctx, TABLE, wo, wo.getWorkorderId());
	}
}
