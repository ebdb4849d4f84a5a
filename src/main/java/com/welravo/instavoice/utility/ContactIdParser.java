package com.welravo.instavoice.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a list of contact ids, as a JSON array or separated by commas or spaces, into the form an
 * SQL "IN (...)" clause takes: the numeric ids joined by commas, e.g. "[12, 7]" gives "12,7".
 * Anything that is not a number is dropped, so the result is safe to place in a query.
 */
public class ContactIdParser {

	private static final Pattern ID = Pattern.compile("-?\\d+");

	public static String parse(String ids) {
		StringBuilder result = new StringBuilder();
		if (ids != null) {
			Matcher matcher = ID.matcher(ids);
			while (matcher.find()) {
				if (result.length() > 0) {
					result.append(',');
				}
				result.append(matcher.group());
			}
		}
		return result.toString();
	}

	public static String toIdList(String ids) {
		return parse(ids);
	}
}
