/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a status change of a
 * server order (0 deleted, 1 reassigned, 2 completed), queued in up_wo_status. Date in seconds. */
package com.tormevel.flexlibrary.content.model.upload.wo;

public class UP_WO_status {

	private int woid;
	private int status;
	private int employeeid;
	private int companyid;
	private long date;

	public void setWoid(int woid) { this.woid = woid; }
	public void setStatus(int status) { this.status = status; }
	public void setEmployeeid(int employeeid) { this.employeeid = employeeid; }
	public void setCompanyid(int companyid) { this.companyid = companyid; }
	public void setDate(long date) { this.date = date; }
}
