/*
 * Static entry points for call logs and block checks: sendLog hands a log to the engine as event
 * 164, which VoipCallLogHandler turns into a stored message.
 */
package com.welravo.instavoice.reachme;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ChatTilesDataManager;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;

public class VoipCallLogMgr {
	
	public static void sendLog(VoipCallLog log) {
		 // Status must equal abort exactly, while subType matches voip in any case; only that pair
		 // is dropped.
		 if ("abort".equals(log.getStatus())  && "voip".equalsIgnoreCase(log.subType)) {
    		return;
    	}
		 ServiceRequest req = new ServiceRequest();
	     req.payload = log;
	     // event 164 saves the call log as a message
	     Engine.getInstance().addEngineEvent(1,
				164, req);
	}
	
	public static boolean isNumberBlocked(String number) {
		boolean isblocked = false;
		long contactId = Engine.getInstance().getContactRepository().getContactIdByValue(number);
		// A known contact is checked by its id as text; an unknown number, with id 0 or less, is
		// checked by the raw number.
		if (contactId > 0) {
			isblocked = ChatTilesDataManager.isBlockedUser(String.valueOf(contactId));
		} else {
			isblocked = ChatTilesDataManager.isBlockedUser(number);
		}
		if (Engine.DEBUG) {
			WelravoApp.getAppCore().log("VoipCallLogMgr : " + number +" isBlocked = " + isblocked);
		}
		return isblocked;
	}
}
