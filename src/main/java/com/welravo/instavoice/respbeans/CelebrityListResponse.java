/*
 * Carries a list of CelebrityListResp items, exposed as the celebrity_list bean property; the list
 * stays null until the setter runs.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class CelebrityListResponse extends ResponseBean {
	private ArrayList<CelebrityListResp> celebrityList;

	
	public ArrayList<CelebrityListResp> getCelebrity_list() {
		return celebrityList;
	}

	
	public void setCelebrity_list(ArrayList<CelebrityListResp> celebrity_list) {
		this.celebrityList = celebrity_list;
	}
	
	
	

}
