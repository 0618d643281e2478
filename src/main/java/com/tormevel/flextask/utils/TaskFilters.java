/*
 * Integer codes selecting the task list filter; 0 means no filter.
 */
package com.tormevel.flextask.utils;

public class TaskFilters {

	public static final int FILTER_NONE = 0;
	public static final int FILTER_PROJECT = 1;
	public static final int FILTER_CATEGORY = 2;
	public static final int FILTER_ORDER = 3;
}
