package com.welravo.instavoice.utility;

/**
 * Tells the app's opus audio (".iv") from plain wav, for the code that must hand wav to a
 * recognizer.
 */
public class AudioFormatUtil {

	public static boolean isIvFormat(String path) {
		return FileNameUtil.needsConversion(path);
	}

	public static String getWavPath(String path) {
		return FileNameUtil.getWavPath(path);
	}
}
