/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): an employee of the company, one row of employees. */
package com.tormevel.flexlibrary.content.model.data;

import com.google.gson.annotations.SerializedName;

public class Employee {

	@SerializedName("_id")
	private int employeeId;
	private String firstname = "";
	private String surname = "";
	/** Base64 image, "" = none. */
	private String profilepicture = "";
	private String username = "";
	private int status;
	private int user_active;
	private int usergroup;

	public int getEmployeeId() {
		return employeeId;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getSurname() {
		return surname;
	}

	public String getProfilepicture() {
		return profilepicture;
	}

	public String getUsername() {
		return username;
	}

	public int getStatus() {
		return status;
	}

	public int getUser_active() {
		return user_active;
	}

	public int getUsergroup() {
		return usergroup;
	}
}
