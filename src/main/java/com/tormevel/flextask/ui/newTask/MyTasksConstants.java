/*
 * Holds constants shared by the work order screens: the content provider authority with its URI
 * and MIME types, the column names of the DATA_WO_workorder table, and the numeric ids that menus
 * pass to processAction. Action ids lie between 1001 and 1099 and view ids between 2001 and 2205,
 * so the two ranges never overlap.
 */
package com.tormevel.flextask.ui.newTask;

import android.net.Uri;

public class MyTasksConstants {

	public final static String CONTENT_AUTHORITY = "com.tormevel.flexconnector.workorder";
	public static final Uri CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
	/**
	 * Follows the Android cursor MIME convention, e.g.
	 * vnd.android.cursor.item/vnd.com.tormevel.flexconnector.workorder for a single record.
	 */
	public static final String MULTIPLE_RECORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd." + CONTENT_AUTHORITY;
	public static final String SINGLE_RECORD_MIME_TYPE = "vnd.android.cursor.item/vnd." + CONTENT_AUTHORITY;

	/**
	 * Although this is an inner class, its compile-time constants are read without an instance, as
	 * MyTasksConstants.Constants.C_NAME.
	 */
	public class Constants{
		public final static String TABLE = "DATA_WO_workorder";

		public static final String C_PID = "projectid";
		public static final String C_SOURCEID = "sourceid";
		public static final String C_SUBSOURCEID = "subsourceid";
		public static final String C_LOCID = "locid";
		public static final String C_EQCAT = "eqcat";
		public static final String C_CREATOR = "creator";
		public static final String C_OWNER = "owner";
		public static final String C_NUMBER = "number";
		public static final String C_NAME = "name";
		public static final String C_DESCRIPTION = "description";
		public static final String C_STATUS = "status";
		public static final String C_SOURCE = "source";
		public static final String C_CATEGORY = "category";
		public static final String C_STARTDATE = "startdate";
		public static final String C_DUEDATE = "duedate";
		public static final String C_COMPLETEDATE = "completedate";
		public static final String C_PRIORITY = "priority";

		public static final int THUMBNAIL_SIZE = 250;
		public static final int FULL_SIZE = 1024;

	}
	// Action and view menu ids
	public static final int A_JOBELEMENTS = 1001;
	public static final int A_COMMENTS = 1002;
	public static final int A_INTERESTEDPARTIES= 1003;
	public static final int A_FILES = 1004;
	public static final int A_TIMEMANAGEMENT = 1005;
	public static final int A_ORDER = 1006;
	public static final int A_REASSIGN = 1007;
	public static final int A_FINISH = 1099;

	public static final int T_HOME = 2001;
	public static final int V_JOBELEMENTS = 2002;
	public static final int V_COMMENTS = 2003;
	public static final int V_INTERESTEDPARTIES= 2004;
	public static final int V_FILES = 2005;
	public static final int V_ORDER = 2006;

	public static final int V_EDIT= 2205;

}
