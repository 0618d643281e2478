/* Replacement for the maker's data library (com.tormevel.flexlibrary can't be had): the logged-in employee,
 * kept by util_Persist. eid > 0 logged in, 0 none, -1 logged out; company 0 own staff, else the
 * subcontractor company; timeout in ms. */
package com.tormevel.flexlibrary.content.model.utilities;

public class Session {

	private int session_eid;
	private int company;
	private int session_usergroup;
	private long session_timeout;
	private int session_pid;
	private int note_task;

	public int getSession_eid() { return session_eid; }
	public void setSession_eid(int session_eid) { this.session_eid = session_eid; }
	public int getCompany() { return company; }
	public void setCompany(int company) { this.company = company; }
	public int getSession_usergroup() { return session_usergroup; }
	public void setSession_usergroup(int session_usergroup) { this.session_usergroup = session_usergroup; }
	public long getSession_timeout() { return session_timeout; }
	public void setSession_timeout(long session_timeout) { this.session_timeout = session_timeout; }
	public void setSession_pid(int session_pid) { this.session_pid = session_pid; }
	public void setNote_task(int note_task) { this.note_task = note_task; }
}
