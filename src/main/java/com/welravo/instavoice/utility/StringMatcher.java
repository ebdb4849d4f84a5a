package com.welravo.instavoice.utility;

public class StringMatcher {

    /**
     * Return true if the pattern occurs in the upper-cased string, starting where the
     * first character of the pattern first appears. The pattern is expected in upper case.
     *
     * @param str     the string to search in.
     * @param pattern the pattern to look for.
     * @return true if the pattern matches.
     */
    public static boolean matchesPrefix(String str, String pattern) {
        boolean retval = false;
        if (pattern == null || str == null)
            return retval;

        int matchLen = 0;
        int prefixLen = pattern.length();
        int tokenLen = str.length();
        // A pattern longer than the string can never match.
        if (prefixLen > tokenLen) return retval;
        // An empty pattern matches any string.
        if (prefixLen == 0) return true;
        String uppercaseStr = str.toUpperCase();
        char prefixTokenAt;
        char tokenAt;
        int prefixOffset = 0;
        int offset = 0;

        while (true) {
            prefixTokenAt = pattern.charAt(prefixOffset);
            tokenAt = uppercaseStr.charAt(offset);
            if (prefixTokenAt == tokenAt) {
                offset++;
                matchLen++;
                prefixOffset++;
            } else {
                // Once a match has begun, any mismatch ends the search with no restart. "BD" is
                // not found in "ABCBD", because the C after the first B stops it.
                if (matchLen > 0) break;
                offset++;
            }

            if (offset >= tokenLen || prefixOffset >= prefixLen) break;
        }

        // True only when every pattern character matched in one consecutive run.
        if (matchLen == prefixLen) retval = true;
        return retval;

    }
}
