/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a subcontractor company, one row of subcontractors. */
package com.tormevel.flexlibrary.content.model.data.subcontractor;

import com.google.gson.annotations.SerializedName;

public class Subcontractor {

	/** 0 in the "own employees" placeholder the pickers make with new Subcontractor(). */
	@SerializedName("_id")
	private int subcontractorId;
	private String companyname = "";

	public int getSubcontractorId() {
		return subcontractorId;
	}

	public String getCompanyname() {
		return companyname;
	}
}
