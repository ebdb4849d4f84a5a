/*
 * Two shared, mutable string sets that start empty; nothing here fills them.
 */
package com.welravo.instavoice.constants;

import java.util.HashSet;

public class StringSets {
	
	
	public static HashSet<String> firstSet = new HashSet<String>();
	public static HashSet<String> secondSet = new HashSet<String>();

}
