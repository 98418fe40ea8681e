/*
 * Treats null, empty and whitespace-only strings alike as blank.
 */
package com.raltebex.rockclock.util;

public class StringUtils {
	public static boolean isBlank(final String someString) {
		return someString == null || someString.trim().length() == 0;
	}
}
