package com.welravo.instavoice.constants;

public class RequestState {
	
	/**
	 * Shared static ints, not final, so an assignment anywhere changes them for every reader.
	 */
	public static int none = 0;
	public static int typeOne = 1;
	public static int typeTwo = 2;
	

}
