package com.welravo.instavoice.constants;

public class RequestState {
	
	/**
	 * Shared static ints, not final, so an assignment anywhere changes them for every reader.
	 */
	public static int none = 0;
	public static int typeOne = 1;
	public static int typeTwo = 2;
	// Modes of the sign-in screen: the phone number entry signs in by phone (typeTwo), the
	// password login by password (typeOne); sign-up is a mode of its own.
	public static int PHONE_ENTRY = typeTwo;
	public static int PASSWORD_LOGIN = typeOne;
	public static int SIGN_UP = 3;
	

}
