/*
 * Declares an empty interface that has no methods or constants.
 */
package com.welravo.instavoice.adapter;

public interface AdapterMarker {
}
