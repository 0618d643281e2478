/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a comment queued in
 * up_wo_comment; submitted 0 while it is a draft being typed, 1 once saved. Date in seconds. */
package com.tormevel.flexlibrary.content.model.upload.wo;

import com.google.gson.annotations.SerializedName;

public class UP_WO_comment {

	@SerializedName("_id") private int localId;
	private int woid;
	private int lwoid;
	private int companyid;
	private int employeeid;
	private long date;
	private String comment;
	private int submitted;

	public int getLocalId() { return localId; }
	public void setLocalId(int localId) { this.localId = localId; }
	public int getWoid() { return woid; }
	public void setWoid(int woid) { this.woid = woid; }
	public void setLwoid(int lwoid) { this.lwoid = lwoid; }
	public int getCompanyid() { return companyid; }
	public void setCompanyid(int companyid) { this.companyid = companyid; }
	public int getEmployeeid() { return employeeid; }
	public void setEmployeeid(int employeeid) { this.employeeid = employeeid; }
	public long getDate() { return date; }
	public void setDate(long date) { this.date = date; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public void setSubmitted(int submitted) { this.submitted = submitted; }
}
