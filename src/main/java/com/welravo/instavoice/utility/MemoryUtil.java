package com.welravo.instavoice.utility;

/**
 * Frees memory between retries of a large decode: trims the picture cache and asks for a garbage
 * collection.
 */
public class MemoryUtil {

	public static void freeMemory() {
		DrawableUtils.freeMemory();
		System.gc();
	}
}
