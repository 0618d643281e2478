/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): time worked against a
 * source (source "WO", sourceid the work order), queued in up_wo_time_management. Times in ms; complete 0
 * while the timer runs. */
package com.tormevel.flexlibrary.content.model.upload.timemanagement;

import com.google.gson.annotations.SerializedName;

public class UP_TER_TimeManagement {

	@SerializedName("_id") private int localId;
	private String source;
	private int sourceid;
	private int companyid;
	private int employeeid;
	private long starttime;
	private long endtime;
	private String startgps;
	private String endgps;
	private int complete;

	public int getLocalId() { return localId; }
	public void setSource(String source) { this.source = source; }
	public int getSourceid() { return sourceid; }
	public void setSourceid(int sourceid) { this.sourceid = sourceid; }
	public int getCompanyid() { return companyid; }
	public void setCompanyid(int companyid) { this.companyid = companyid; }
	public int getEmployeeid() { return employeeid; }
	public void setEmployeeid(int employeeid) { this.employeeid = employeeid; }
	public long getStarttime() { return starttime; }
	public void setStarttime(long starttime) { this.starttime = starttime; }
	public long getEndtime() { return endtime; }
	public void setEndtime(long endtime) { this.endtime = endtime; }
	public void setStartgps(String startgps) { this.startgps = startgps; }
	public void setEndgps(String endgps) { this.endgps = endgps; }
	public void setComplete(int complete) { this.complete = complete; }
}
