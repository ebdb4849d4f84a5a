/*
 * Empty marker interface with no methods, adding no behaviour.
 */
package com.welravo.reachme.utils;

public interface LogMarker {

}
