/*
 * Integer codes telling which party a work order signature belongs to.
 */
package com.tormevel.flextask.utils;

public class WOConstants {
	public static final int WO_SIGNATURE_OWNER = 1;
	public static final int WO_SIGNATURE_FOR = 2;
}
