/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): the callback of
 * util_Login.
 */
package com.tormevel.utilities;

public interface Interface_LoginComplete {

	void loginResult(Boolean success);
}
