/*
 * Holds header names and values for form-encoded UTF-8 HTTP requests.
 */
package com.welravo.instavoice.constants;

public class HttpConstants {

	public static String formContentType = "application/x-www-form-urlencoded;charset=utf-8";
	public static String acceptCharsetHeader = "Accept-Charset";
	
	public static String charset = "UTF-8";

}
