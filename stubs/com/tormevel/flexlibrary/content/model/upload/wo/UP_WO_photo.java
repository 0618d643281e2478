/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a photo queued in
 * up_wo_photo (base64 image and thumbnail); fileid > 0 names the server file it replaces. */
package com.tormevel.flexlibrary.content.model.upload.wo;

import com.google.gson.annotations.SerializedName;

public class UP_WO_photo {

	@SerializedName("_id") private int localId;
	private int woid;
	private int lwoid;
	private int fileid;
	private String filedata;
	private String thumbnail;
	private int companyid;
	private int employeeid;

	public int getLocalId() { return localId; }
	public int getWoid() { return woid; }
	public void setWoid(int woid) { this.woid = woid; }
	public void setLwoid(int lwoid) { this.lwoid = lwoid; }
	public int getFileid() { return fileid; }
	public void setFileid(int fileid) { this.fileid = fileid; }
	public String getFiledata() { return filedata; }
	public void setFiledata(String filedata) { this.filedata = filedata; }
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
	public void setCompanyid(int companyid) { this.companyid = companyid; }
	public void setEmployeeid(int employeeid) { this.employeeid = employeeid; }
}
