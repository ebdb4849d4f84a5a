/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.welravo.instavoice.receiver;

public interface ReceiverMarker {

}
