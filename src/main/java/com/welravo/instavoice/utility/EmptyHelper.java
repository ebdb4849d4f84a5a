/*
 * Provides one static method whose empty body performs no action.
 */
package com.welravo.instavoice.utility;

public class EmptyHelper {

    public static void doNothing() {};

}
