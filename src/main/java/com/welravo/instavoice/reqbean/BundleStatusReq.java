/*
 * Request bean holding a tx_ids string and a fetch_schedule flag; tx_ids starts null and the flag
 * starts false.
 */
package com.welravo.instavoice.reqbean;

public class BundleStatusReq extends RequestBean {
	private String tx_ids;
	private boolean fetch_schedule;

	public String getTx_ids() {
		return tx_ids;
	}

	public boolean isFetch_schedule() {
		return fetch_schedule;
	}

	public void setFetch_schedule(boolean fetch_schedule) {
		this.fetch_schedule = fetch_schedule;
	}

	public void setTx_ids(String tx_ids) {
		this.tx_ids = tx_ids;
	}

}
