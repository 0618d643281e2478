/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): an interested party
 * queued in up_wo_cc; company "E" own employee, "S" subcontractor employee. */
package com.tormevel.flexlibrary.content.model.upload.wo;

import com.google.gson.annotations.SerializedName;

public class UP_WO_cc {

	@SerializedName("_id") private int localId;
	private int woid;
	private int lwoid;
	private String company;
	private int employeeid;

	public int getLocalId() { return localId; }
	public void setWoid(int woid) { this.woid = woid; }
	public void setLwoid(int lwoid) { this.lwoid = lwoid; }
	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = company; }
	public int getEmployeeid() { return employeeid; }
	public void setEmployeeid(int employeeid) { this.employeeid = employeeid; }
}
