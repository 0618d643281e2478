/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): CC lists of work orders (table wo_cc). */
package com.tormevel.flexlibrary.content.helper.data;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.WOCC;
import com.tormevel.utilities.util_Persist;

import java.util.LinkedHashSet;

public class Helper_WOCC {

	static final String TABLE = "wo_cc";
	/** The active row of one person; arguments: company code, cid. */
	static final String FOR_EMPLOYEE = "active=1 AND company=? AND cid=?";

	/** WOCC's company code: "E" for own staff (company 0), "S" for a subcontractor's employee. */
	static String code(int company) {
		return company == 0 ? "E" : "S";
	}

	/** The active CC rows of the order. */
	public static WOCC[] getWO(Context ctx, int woid) {
		return FlexContent.array(ctx, WOCC.class, TABLE, "woid=? AND active=1", FlexContent.args(woid), "_id ASC");
	}

	public static WOCC getId(Context ctx, int woccId) {
		return FlexContent.first(ctx, WOCC.class, TABLE, "_id=?", FlexContent.args(woccId), null);
	}

	public static void Update(Context ctx, WOCC cc) {
		FlexContent.update(ctx, TABLE, cc, cc.getWoccId());
	}

	/** The person's CC row on the order, or null. */
	public static WOCC getCCForEmployee(Context ctx, int woid, int company, int eid) {
		return FlexContent.first(ctx, WOCC.class, TABLE, "woid=? AND " + FOR_EMPLOYEE,
				FlexContent.args(woid, code(company), eid), null);
	}

	/** The ids of the orders the person of the signed-in session's company is CC'd on. */
	public static String[] getWOIDsForCC(Context ctx, int eid) {
		LinkedHashSet<String> ids = new LinkedHashSet<String>();
		String company = code(util_Persist.retrieveSession(ctx).getCompany());
		for (WOCC cc : FlexContent.list(ctx, WOCC.class, TABLE, FOR_EMPLOYEE, FlexContent.args(company, eid), "woid ASC")) {
			ids.add(String.valueOf(cc.getWoid()));
		}
		return ids.toArray(new String[ids.size()]);
	}
}
