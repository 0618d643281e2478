/*
 * User-facing error messages, each prefixed with a code, for employee and customer card lookups.
 */
package com.tormevel.flextask.utils;

public class ErrorCodes {
	
	public static String ERR_EMPLOYEENOTFOUND = "TA0001 - Employee not Found";
	public static String ERR_WRONGCUSTOMER = "TA0002 - Wrong Customer Card";
	public static String ERR_NOTANEMPLOYEE = "TA0003 - Not an Employee ID";

}
