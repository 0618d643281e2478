/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a file or picture of a work order, one row of wo_files. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class WOFiles {

	@SerializedName("_id")
	private int wophotoId;
	private int woid;
	/** URL or path. */
	private String file = "";
	/** 1 = picture. */
	private int image;
	private String filedata = "";
	/** Base64 thumbnail. */
	private String filethumb = "";
	private int active;

	public int getWophotoId() {
		return wophotoId;
	}

	public int getWoid() {
		return woid;
	}

	public String getFile() {
		return file;
	}

	public int getImage() {
		return image;
	}

	public String getFilethumb() {
		return filethumb;
	}

	public String getFiledata() {
		return filedata;
	}

	public void setFiledata(String filedata) {
		this.filedata = filedata;
	}

	public void setActive(int active) {
		this.active = active;
	}
}
