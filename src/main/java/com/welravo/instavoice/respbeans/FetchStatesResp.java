/*
 * Holds a list of StatesBean entries exposed as state_list; the list stays null until
 * setState_list is called with one.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.beans.StatesBean;

import java.util.ArrayList;

public class FetchStatesResp extends ResponseBean {
	private ArrayList<StatesBean> stateList;

	
	public ArrayList<StatesBean> getState_list() {
		return stateList;
	}

	
	public void setState_list(ArrayList<StatesBean> state_list) {
		this.stateList = state_list;
	}
	
	

}
