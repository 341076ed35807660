/*
 * Holds the server base and API URLs plus the preference keys for the saved login name, password
 * and remember-me flag.
 */
package com.nortetix.oa.utils;

public class Constant {
	// The server address comes from the system property "oa.server" (ending in "/").
	public static final String BASE_URL = System.getProperty("oa.server", "http://203.0.113.10:9010/");
	public static final String API_URL = BASE_URL + "api/";
	
	
	public static final String KEY_PREFERENCE_LOGIN_USER_NAME = "login-user-name";
	public static final String KEY_PREFERENCE_LOGIN_PASSWORD = "login-user-password";
	public static final String KEY_PREFERENCE_LOGIN_REMEMBER_ME = "login-remember";
	
	/**
	 * relative is appended as given, so a leading "/" yields a double slash.
	 */
	public static String GetUrl(String relative) {
		return BASE_URL + relative;
	}
}
