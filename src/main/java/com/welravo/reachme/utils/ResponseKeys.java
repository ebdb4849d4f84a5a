/*
 * Names the status and error-reason response keys as shared static strings.
 */
package com.welravo.reachme.utils;

public class ResponseKeys {
    public static String statusKey = "status";
    public static String errorReasonKey = "error_reason";

}
