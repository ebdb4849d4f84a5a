package com.welravo.instavoice.beans;

/**
 * The outcome of a speech-to-text request: status is "conn_sucess", "conn_failure" or
 * "blank_data", and transcript holds the text on success.
 */
public class SpeechResponse {

	public String status;

	public String transcript;
}
