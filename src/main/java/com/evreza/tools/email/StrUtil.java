/*
 * Holds shared string constants and a null-safe trim helper used by the grid writer.
 */
package com.evreza.tools.email;

public class StrUtil {
	public static final String TRANSDECODE = "214";
	public static final String FUNCTIONALIDCODE = "QM";
	public static final String OUT = "OUT";
	public static final String PROJECT_CODE = "A06346";
	public static final String PROJECT_CODE_RETURN = "A06347";
	public static final String KEAS = "KEAS";
	public static final String KERSHA = "KERSHA";
	public static final String ERRORFLAG = "T";
	public static final String TO = "reports@mail.example";
	public static final String SUBJECT = "Apple对数报表";
	public static final String FROM = "dbmonitor@mail.example";
	public static final String CC = "";
	public static final String BCC = "";
	public static final String HOST = "192.168.10.139";

	public StrUtil() {
	}

	/**
	 * Null becomes the empty string; anything else goes through toString and trim, so "  ab "
	 * followed by a newline returns "ab". This is how null grid cells end up writing nothing.
	 */
	public static String NullProcess(Object obj) {
		if (obj == null)
			return "";
		else
			return obj.toString().trim();
	}
}
