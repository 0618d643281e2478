/*
 * Replacement for the maker's utilities library (com.tormevel.utilities can't be had): the customer's own
 * terms. %NAME% is replaced by the FlexConnect option NAME, or by the name itself capitalised ("Project").
 */
package com.tormevel.utilities;

import android.content.Context;

import com.tormevel.flexlibrary.content.helper.data.Helper_FlexOption;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class util_Customer {

	private static final Pattern VARIABLE = Pattern.compile("%(\\w+)%");

	public static String replaceVariables(Context ctx, String text) {
		Matcher m = VARIABLE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String name = m.group(1);
			String term = Helper_FlexOption.getID(ctx, name);
			if (term == null || term.length() == 0) {
				term = name.substring(0, 1) + name.substring(1).toLowerCase();
			}
			m.appendReplacement(out, Matcher.quoteReplacement(term));
		}
		return m.appendTail(out).toString();
	}
}
