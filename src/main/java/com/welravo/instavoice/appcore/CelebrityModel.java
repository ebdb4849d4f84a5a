/*
 * Keeps a lazily created singleton that loads celebrity profiles from the profile table into a map
 * keyed by numeric id when it is built. release resets and drops the instance, so the next
 * getInstance builds a new one and queries the table again. Requests are accepted without action,
 * and callbacks copy the server result into a new ChatListResult.
 */
package com.welravo.instavoice.appcore;

import android.content.Context;
import android.database.Cursor;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CelebDataBean;
import com.welravo.instavoice.database.TableType;
import com.welravo.instavoice.respbeans.FetchVobolosResponse;

import java.util.HashMap;

public class CelebrityModel extends BaseModel {

	private static CelebrityModel instance = null;
	public HashMap<Long, CelebDataBean> celebrities = new HashMap<Long, CelebDataBean>();
	
	/**
	 * The overridden initialize runs here, filling the celebrities map that its field initializer
	 * has already created.
	 */
	private CelebrityModel() {
		this.modelName = "Celebrity Model";
		initialize(WelravoApp.getAppContext());
	}
	public static void release() {
		
		if(instance != null) {
			instance.reset();
		}
		
		instance = null;
	}
	
	public static CelebrityModel getInstance() {
		if(instance == null) {
			instance = new CelebrityModel();
		}
		
		return instance;
	}

	private void loadCelebrities() {
		String requestColumns[] = {"DISPLAY_NAME","PIC_REMOTE_PATH","BLOGGER_ID"
				};
		Cursor cursor = Engine.getInstance().getDatabaseManager().queryTable(TableType.ProfileTable, requestColumns, "CONTACT_TYPE =?", new String[]{"celebrity"}, null, null, null);
		if(cursor != null) {
		while (cursor.moveToNext()) {
			// Index 2 is BLOGGER_ID in requestColumns; only positive ids are stored, and a
			// repeated id replaces the earlier entry.
			long id = cursor.getLong(2);
			if(id > 0){
				CelebDataBean celeb = new CelebDataBean();
				cursor.getString(0);
				cursor.getString(1);
				celebrities.put(id, celeb);
			}
		}
		
		cursor.close();
		}
	}
	
	@Override
	public boolean initialize(Context appContext) {
		
		super.initialize(appContext);
		loadCelebrities();
		return true;
	}
	
	@Override
	public boolean onRequest(int eventType, ServiceRequest serviceRequest) {
		
		return true;
		
	}

	@Override
	public boolean callback(int eventType, ServerResult serverResult) {
		
		ServerResult result = new ChatListResult();
		// serverResult must be non-null, since its fields are read without a check.
		result.responseCode = serverResult.responseCode;
		result.responseBean = serverResult.responseBean;
		result.requestBean = serverResult.requestBean;

		if (eventType == 141) {
			FetchVobolosResponse vobolosRespBean = (FetchVobolosResponse)result.responseBean;
		}
		return true;
	
	}
}
