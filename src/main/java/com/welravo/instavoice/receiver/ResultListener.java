/*
 * Callback interface that passes back a single integer result through onResult.
 */
package com.welravo.instavoice.receiver;

public interface ResultListener {
	public void onResult(int result);

}
