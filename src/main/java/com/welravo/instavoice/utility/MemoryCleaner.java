package com.welravo.instavoice.utility;

/**
 * Frees what the app can give back after running out of memory: the picture cache, then a
 * garbage collection.
 */
public class MemoryCleaner {

	public static void clean() {
		DrawableUtils.clearCache();
		System.gc();
	}
}
