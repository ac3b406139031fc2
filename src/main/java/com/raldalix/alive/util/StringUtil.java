/*
 * True for a null string or one of length zero; a string of spaces counts as text.
 */
package com.raldalix.alive.util;

public class StringUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
