package com.welravo.instavoice.utility;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Settings for drawing typed emoticons as pictures in the message input. Emoticons are entered
 * as Unicode emoji (MessageTextFormatter is text based), which the text views draw themselves,
 * so picture emoticons are disabled and the map of pictures is empty. The map is keyed by
 * Arrays.toString of the emoticon's bytes, and the pictures are drawn at emoticonWidth x
 * emoticonHeight pixels.
 */
public class SessionModule {

	public static boolean emoticonsDisabled = true;

	public static Pattern emoticonPattern = Pattern.compile("[:;]-?[)(DPp]");

	public static HashMap<String, Integer> emoticonMap = new HashMap<String, Integer>();

	public static int emoticonWidth = 48;

	public static int emoticonHeight = 48;
}
