/*
 * Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a person on a work
 * order's CC list, one row of wo_cc; company "E" = cid is an Employee, "S" = a SubEmployee.
 */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class WOCC {

	@SerializedName("_id")
	private int woccId;
	private int woid;
	private int cid;
	private String company = "";
	private int read;
	private int active;

	public int getWoccId() {
		return woccId;
	}

	public int getWoid() {
		return woid;
	}

	public int getCid() {
		return cid;
	}

	public String getCompany() {
		return company;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
