/*
 * Carries a single CallDebitBean exposed as debit_policy, unlike CallDebitResp, which holds a list
 * of them.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.CallDebitBean;

public class FetchCallRatesRespBean extends ResponseBean{
	private CallDebitBean debitPolicy;

	public CallDebitBean getDebit_policy() {
		return debitPolicy;
	}

	public void setDebit_policy(CallDebitBean debit_policy) {
		this.debitPolicy = debit_policy;
	}
	
	
}
