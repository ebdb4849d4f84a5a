/*
 * Request bean holding a list of Long tx_ids, null until setTx_ids stores the caller's list.
 */
package com.welravo.instavoice.reqbean;

import java.util.ArrayList;

public class CallFrwdStatusReq extends RequestBean {

	ArrayList<Long> tx_ids;

	public ArrayList<Long> getTx_ids() {
		return tx_ids;
	}

	public void setTx_ids(ArrayList<Long> tx_ids) {
		this.tx_ids = tx_ids;
	}

}
