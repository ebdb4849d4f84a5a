package com.welravo.instavoice.utility;

/**
 * File names of voice media. Audio is sent and stored in the app's own opus container (".iv",
 * media format "opus"); the player and the recognizer need plain pcm (".wav", media format
 * "pcm"). The helpers here only work on names: they swap one extension for another and create
 * no file.
 */
public class FileNameUtil {

	private static final String IV = ".iv";
	private static final String OPUS = ".opus";
	private static final String WAV = ".wav";

	/**
	 * The format the app records and sends voice in.
	 */
	public static String getMediaFormat() {
		return "opus";
	}

	/**
	 * The format assumed for media that does not state one.
	 */
	public static String getDefaultMediaFormat() {
		return "pcm";
	}

	/**
	 * ".iv" for opus media, ".wav" for anything else.
	 */
	public static String getFileExtension(String mediaFormat) {
		return "opus".equals(mediaFormat) ? IV : WAV;
	}

	/**
	 * True for opus files (".iv" or ".opus"), which must become wav before they can be played.
	 */
	public static boolean needsConversion(String path) {
		return path != null && (path.endsWith(IV) || path.endsWith(OPUS));
	}

	/**
	 * The wav name next to an opus file: "a/12.iv" gives "a/12.wav". Other names come back as
	 * they are.
	 */
	public static String getWavPath(String path) {
		if (path == null) {
			return null;
		}
		if (path.endsWith(IV)) {
			return path.substring(0, path.length() - IV.length()) + WAV;
		}
		if (path.endsWith(OPUS)) {
			return path.substring(0, path.length() - OPUS.length()) + WAV;
		}
		return path;
	}

	/**
	 * The name of the wav copy kept beside a stored greeting.
	 */
	public static String toBackupName(String path) {
		return getWavPath(path);
	}

	/**
	 * The name a pcm download takes when the server named it as opus.
	 */
	public static String convertPcmFile(String path) {
		return getWavPath(path);
	}

	/**
	 * The opus name for a recorded wav file that is converted before upload: "a/12.wav" gives
	 * "a/12.iv". Other names come back as they are.
	 */
	public static String getConvertedPath(String path) {
		if (path != null && path.endsWith(WAV)) {
			return path.substring(0, path.length() - WAV.length()) + IV;
		}
		return path;
	}

	/**
	 * The name an opus download is stored under: a ".wav" name becomes ".iv".
	 */
	public static String normalizeOpusName(String path) {
		return getConvertedPath(path);
	}

	/**
	 * Opus files are stored as ".iv": "a/12.opus" gives "a/12.iv".
	 */
	public static String convertOpusPath(String path) {
		if (path != null && path.endsWith(OPUS)) {
			return path.substring(0, path.length() - OPUS.length()) + IV;
		}
		return path;
	}
}
