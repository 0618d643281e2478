/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): a help overlay dismissed
 * for one screen, company and employee (row of help_overlay). Date in ms. */
package com.tormevel.flexlibrary.content.model.utilities;

public class HelpOverlay {

	private String screen;
	private int company;
	private int employeeid;
	private long date;

	public void setScreen(String screen) { this.screen = screen; }
	public void setCompany(int company) { this.company = company; }
	public void setEmployeeid(int employeeid) { this.employeeid = employeeid; }
	public void setDate(long date) { this.date = date; }
}
