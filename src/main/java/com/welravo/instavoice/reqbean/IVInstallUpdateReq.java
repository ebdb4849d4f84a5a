package com.welravo.instavoice.reqbean;

import com.welravo.instavoice.utility.Common;

import java.util.HashMap;

public class IVInstallUpdateReq extends RequestBean {
	private HashMap<String, String> appTrackerData;

	public HashMap<String, String> getApp_tracker_data() {
		return appTrackerData;
	}

	/**
	 * Takes a String but stores the map Common.parseQueryString builds from it, so the getter returns that map,
	 * not the input.
	 */
	public void setApp_tracker_data(String appTrackerData) {
		this.appTrackerData = Common.parseQueryString(appTrackerData);
	}

}
