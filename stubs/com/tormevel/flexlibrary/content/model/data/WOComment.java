/*
 * Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a comment on a work
 * order, one row of workordercomment; company 0 = the poster is an Employee, else the SubEmployee's
 * subcontractor id.
 */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class WOComment {

	@SerializedName("_id")
	private int wocommentId;
	private int woid;
	private String comment = "";
	private int company;
	private int poster;
	/** Epoch seconds. */
	private long date;
	private int active;

	public int getWocommentId() {
		return wocommentId;
	}

	public int getWoid() {
		return woid;
	}

	public String getComment() {
		return comment;
	}

	public int getCompany() {
		return company;
	}

	public int getPoster() {
		return poster;
	}

	public long getDate() {
		return date;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
