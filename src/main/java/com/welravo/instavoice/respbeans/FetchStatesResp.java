package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

public class FetchStatesResp extends ResponseBean {
	private ArrayList<States> stateList;

	
	/**
	 * Null until setState_list is called, and returned without copying.
	 */
	public ArrayList<States> getState_list() {
		return stateList;
	}

	
	public void setState_list(ArrayList<States> state_list) {
		this.stateList = state_list;
	}
	
	

}
