/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): the plain stand-in
 * for the sign-in service (a server's service, not rebuilt). It signs in by username an active employee
 * (status 1 and user_active 1) or an active sub-employee (status 1) of FlexConnect's data.
 * No password exists in that data, so the password is not compared.
 */
package com.tormevel.utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tormevel.flexlibrary.content.FlexContent;
import com.tormevel.flexlibrary.content.model.data.Employee;
import com.tormevel.flexlibrary.content.model.data.subcontractor.SubEmployee;
import com.tormevel.flexlibrary.content.model.utilities.Session;

public class util_Login extends AsyncTask<Void, Void, Boolean> {

	private static final String BY_USERNAME = "lower(username) = ?";

	private final Context context;
	private final String username;

	/** context: the activity, an Interface_LoginComplete; username is already lower-cased. */
	public util_Login(Context context, String username, String password) {
		this.context = context;
		this.username = username;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String[] args = FlexContent.args(username);
		Session sess = new Session();
		Employee emp = FlexContent.first(context, Employee.class, "employees", BY_USERNAME, args, null);
		if (emp != null && emp.getStatus() == 1 && emp.getUser_active() == 1) {
			sess.setSession_eid(emp.getEmployeeId());
			sess.setSession_usergroup(emp.getUsergroup());
		} else {
			SubEmployee sub = FlexContent.first(context, SubEmployee.class, "subemployees", BY_USERNAME, args, null);
			if (sub == null || sub.getStatus() != 1) {
				return false;
			}
			sess.setSession_eid(sub.getSubemployeeId());
			sess.setCompany(sub.getSubid());
			sess.setSession_usergroup(sub.getUsergroup());
		}
		sess.setSession_timeout(System.currentTimeMillis() + 3600 * 1000);
		util_Persist.storeSession(context, sess);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (!success) {
			Toast.makeText(context, "Unknown or inactive user", Toast.LENGTH_SHORT).show();
		}
		((Interface_LoginComplete) context).loginResult(success);
	}
}
