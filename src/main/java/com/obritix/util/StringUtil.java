package com.obritix.util;

public class StringUtil {

	/**
	 * null or "" counts as empty; blanks are not trimmed.
	 */
	public static boolean isEmpty(String str) {
		// Returns false for " ", so callers that want trimming must trim first.
		return str == null || str.length() == 0;
	}
}
