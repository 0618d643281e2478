/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a new task composed on
 * the device, queued in up_wo_order; FlexConnect pushes it once submitted is 1. Dates in seconds. */
package com.tormevel.flexlibrary.content.model.upload.wo;

import com.google.gson.annotations.SerializedName;

public class UP_WO_WorkOrder {

	@SerializedName("_id") private int localId;
	private int status;
	private int owner;
	private int companyid;
	private int creator;
	private long startdate;
	private long completedate;
	private String source;
	private String sourceid;
	private String name = "";
	private String description = "";
	private int confidential;
	private int priority;
	private int category;
	private int projectid;
	private int locid;
	private int submitted;

	public int getLocalId() { return localId; }
	public void setLocalId(int localId) { this.localId = localId; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public int getOwner() { return owner; }
	public void setOwner(int owner) { this.owner = owner; }
	public int getCompanyid() { return companyid; }
	public void setCompanyid(int companyid) { this.companyid = companyid; }
	public int getCreator() { return creator; }
	public void setCreator(int creator) { this.creator = creator; }
	public long getStartdate() { return startdate; }
	public void setStartdate(long startdate) { this.startdate = startdate; }
	public void setCompletedate(long completedate) { this.completedate = completedate; }
	public void setSource(String source) { this.source = source; }
	public void setSourceid(String sourceid) { this.sourceid = sourceid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getConfidential() { return confidential; }
	public void setConfidential(int confidential) { this.confidential = confidential; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	public int getCategory() { return category; }
	public void setCategory(int category) { this.category = category; }
	public int getProjectid() { return projectid; }
	public void setProjectid(int projectid) { this.projectid = projectid; }
	public int getLocid() { return locid; }
	public void setLocid(int locid) { this.locid = locid; }
	public void setSubmitted(int submitted) { this.submitted = submitted; }
}
