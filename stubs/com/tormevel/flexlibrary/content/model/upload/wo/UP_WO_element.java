/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a job element queued
 * in up_wo_element, against a server order (woid) or a new task (lwoid). Status 1 open, 2 complete. */
package com.tormevel.flexlibrary.content.model.upload.wo;

import com.google.gson.annotations.SerializedName;

public class UP_WO_element {

	@SerializedName("_id") private int localId;
	private int woid;
	private int lwoid;
	private String name;
	private String description;
	private int status;
	private long completedate;

	public int getLocalId() { return localId; }
	public int getWoid() { return woid; }
	public void setWoid(int woid) { this.woid = woid; }
	public void setLwoid(int lwoid) { this.lwoid = lwoid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public long getCompletedate() { return completedate; }
	public void setCompletedate(long completedate) { this.completedate = completedate; }
}
