/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): an employee of a subcontractor (subid), one row of subemployees. */
package com.tormevel.flexlibrary.content.model.data.subcontractor;

import com.google.gson.annotations.SerializedName;

public class SubEmployee {

	@SerializedName("_id")
	private int subemployeeId;
	private int subid;
	private String firstname = "";
	private String surname = "";
	/** Base64 image, "" = none. */
	private String profilepic = "";
	private String username = "";
	private int status;
	private int usergroup;

	public int getSubemployeeId() {
		return subemployeeId;
	}

	public int getSubid() {
		return subid;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getSurname() {
		return surname;
	}

	public String getProfilepic() {
		return profilepic;
	}

	public String getUsername() {
		return username;
	}

	public int getStatus() {
		return status;
	}

	public int getUsergroup() {
		return usergroup;
	}
}
