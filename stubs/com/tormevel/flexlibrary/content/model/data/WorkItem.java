/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a job element of a work order, one row of workorderelement. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class WorkItem {

	@SerializedName("_id")
	private int workitemId;
	private int orderid;
	private String name = "";
	private String description = "";
	/** 0 deleted, 1 open, 2 complete. */
	private int status;
	private long completedate;
	private String source = "";
	private String sourceid = "";

	public int getWorkitemId() {
		return workitemId;
	}

	public int getOrderid() {
		return orderid;
	}

	public String getName() {
		return name;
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

	public long getCompletedate() {
		return completedate;
	}

	public void setCompletedate(long completedate) {
		this.completedate = completedate;
	}

	public String getSource() {
		return source;
	}

	public String getSourceid() {
		return sourceid;
	}
}
