/*
 * Loads email.properties once, when the class is first initialized, and exposes its values through
 * static getters. There are no setters, so the values stay fixed after loading, apart from edits
 * made directly to the public prop.
 */
package com.evreza.tools.email;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EmailProperties {

	/**
	 * Public and mutable, so callers can read further keys from the loaded file.
	 */
	public static Properties prop = new Properties();
	private static InputStream in;
	private static String emailServerHost;
	private static Integer emailServerPort;
	private static String emailName;
	private static String emailPassword;
	private static String emailFrom;
	private static String emailTo;
	private static String emailTslPass;
	private static String emailTslHost;
	private static Integer emailTslPort;
	private static String emailTslName;
	
	static {
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream("email.properties");
			prop.load(in);
			
			emailServerHost = prop.getProperty("email_server_host");
			// A missing or non-numeric port makes parseInt throw NumberFormatException. That
			// exception also escapes the catch and fails class initialization, after which every
			// use of the class throws.
			emailServerPort = Integer.parseInt(prop.getProperty("email_server_port"));
			emailName =  prop.getProperty("email_name");
			emailPassword = prop.getProperty("email_password");
			emailFrom = prop.getProperty("email_from");
			emailTo = prop.getProperty("email_to");
			
			emailTslPass = prop.getProperty("email_server_pass_tsl");
			emailTslHost = prop.getProperty("email_server_host_tsl");
			emailTslPort = Integer.parseInt(prop.getProperty("email_server_port_tsl"));
			emailTslName = prop.getProperty("email_name_tsl");
			
		} catch (IOException e) {
			// Only read errors land here; any field not yet assigned stays null.
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static String getEmailServerHost() {
		return emailServerHost;
	}
	public static Integer getEmailServerPort() {
		return emailServerPort;
	}
	public static String getEmailName() {
		return emailName;
	}
	public static String getEmailPassword() {
		return emailPassword;
	}
	public static String getEmailFrom() {
		return emailFrom;
	}
	public static String getEmailTo() {
		return emailTo;
	}
	public static String getEmailTslPass() {
		return emailTslPass;
	}
	public static String getEmailTslHost() {
		return emailTslHost;
	}
	/**
	 * Returns the port read from email_server_port_tsl.
	 */
	public static Integer getEmailTslPost() {
		return emailTslPort;
	}
	public static String getEmailTslName() {
		return emailTslName;
	}
}
