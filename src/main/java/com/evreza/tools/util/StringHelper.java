/*
 * A null-or-empty string check, offered as a static helper.
 */
package com.evreza.tools.util;

public class StringHelper {
	/**
	 * True for null or "", so a missing Redis value counts as empty.
	 */
	public static boolean isEmptyStr(String str) {
		return str == null || str.length() == 0;
	}
}
