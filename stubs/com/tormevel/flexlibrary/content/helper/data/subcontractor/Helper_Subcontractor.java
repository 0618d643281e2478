/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): subcontractor companies (table subcontractors). */
package com.tormevel.flexlibrary.content.helper.data.subcontractor;

import android.content.Context;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.subcontractor.Subcontractor;

import java.util.ArrayList;

public class Helper_Subcontractor {

	static final String TABLE = "subcontractors";

	public static ArrayList<Subcontractor> getSubcontractors(Context ctx) {
		return FlexContent.list(ctx, Subcontractor.class, TABLE, null, null, "companyname ASC");
	}

	public static Subcontractor getSubcontractor(Context ctx, int subcontractorId) {
		return FlexContent.first(ctx, Subcontractor.class, TABLE, "_id=?", FlexContent.args(subcontractorId), null);
	}

	/** The companies whose name holds the text. */
	public static ArrayList<Subcontractor> filterCompany(Context ctx, String text) {
		return FlexContent.list(ctx, Subcontractor.class, TABLE, "companyname LIKE ?", FlexContent.args("%" + text + "%"),
				"companyname ASC");
	}
}
