/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a work order, one row of DATA_WO_workorder. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class WorkOrder {

	// The widgets read these four fields directly.
	@SerializedName("_id")
	public int workorderId;
	public String number = "";
	public String name = "";
	public int priority;

	private String description = "";
	private int status;
	private int category;
	private int projectid;
	private int locid;
	private int companyid;
	private int owner;
	private int creator;
	private long startdate;
	private long duedate;
	private long completedate;
	private int confidential;
	private int read_assigned;
	private String source = "";
	private String sourceid = "";
	private String signature_requestor = "";
	private String signature_owner = "";

	public int getWorkorderId() {
		return workorderId;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public int getPriority() {
		return priority;
	}

	public String getDescription() {
		return description;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getProjectid() {
		return projectid;
	}

	public int getLocid() {
		return locid;
	}

	public int getCompanyid() {
		return companyid;
	}

	public void setCompanyid(int companyid) {
		this.companyid = companyid;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getCreator() {
		return creator;
	}

	public long getStartdate() {
		return startdate;
	}

	public long getDuedate() {
		return duedate;
	}

	public void setDuedate(long duedate) {
		this.duedate = duedate;
	}

	public long getCompletedate() {
		return completedate;
	}

	public void setCompletedate(long completedate) {
		this.completedate = completedate;
	}

	public int getConfidential() {
		return confidential;
	}

	public int getRead_assigned() {
		return read_assigned;
	}

	public void setRead_assigned(int read_assigned) {
		this.read_assigned = read_assigned;
	}

	public String getSource() {
		return source;
	}

	public String getSourceid() {
		return sourceid;
	}

	public String getSignature_requestor() {
		return signature_requestor;
	}

	public String getSignature_owner() {
		return signature_owner;
	}
}
