package com.tormevel.flextask.utils;

/**
 * Holder for the static list below; it has no instance state.
 */
public class ConnectControl {
	
	// Control which connections get enabled
	public static String[] CONNECT_ENABLE = { "ia_type", "ia_section","ia_question","ia_special","up_ia_audit","ia_regions"};
}
