/*
 * Turns call logs posted as engine event 164 into chat messages. onRequest unwraps the
 * ServiceRequest payload, toMessageBean maps the VoipCallLog fields onto a MessageBean, and the
 * message is saved through the chat message controller before engine event 64 is queued. The
 * handler is a lazily created singleton, and its constructor binds it to the application context.
 */
package com.welravo.instavoice.reachme;

import android.content.Context;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.BaseModel;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.utility.Common;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipCallLogHandler extends BaseModel {

	private static VoipCallLogHandler instance;

	private VoipCallLogHandler() {
		initialize(WelravoApp.getAppContext());
	}

	public static VoipCallLogHandler getInstance() {
		if (instance == null) {
			instance = new VoipCallLogHandler();
		}
		return instance;
	}

	/**
	 * Packs the four quality fields into the JSON stored as the message header. If a put throws,
	 * the trace is printed and whatever was added so far is still returned.
	 */
	private JSONObject buildQualityJson(VoipCallLog data) {
		JSONObject json = new JSONObject();
		try {
			json.put("quality", data.getQuality());
			json.put("pn_delay", data.getPn_delay());
			json.put("sip_delay", data.getSip_delay());
			json.put("status", data.getStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public boolean initialize(Context ctx) {
		return super.initialize(ctx);
	}

	@Override
	public boolean onRequest(int event, ServiceRequest req) {
		boolean responseGot = false;
		switch (event) {
		// With no break, this case runs on into default, so the method returns false for every
		// event, including a handled 164.
		case 164:
			MessageBean message = toMessageBean(req);
			if (message != null) {
				Engine.getInstance().getChatMessageController().saveNewMessage(message, null);
				// The stored log goes to the server with the unsent messages (voip_call_log).
				Engine.getInstance().addEngineEvent(1, 64, null);
			}
		default:
			responseGot = false;
		}
		return responseGot;
	}

	private MessageBean toMessageBean(ServiceRequest req) {
		MessageBean message = null;
		// A null request or payload yields null, which onRequest treats as nothing to save. A
		// payload that is not a VoipCallLog throws ClassCastException at the cast.
		if (req != null && req.payload != null) {
			Date d = new Date();
			VoipCallLog data = (VoipCallLog) req.payload;
			message = new MessageBean();
			message.setMessageFlow("r");
			message.setMessageContentType("t");
			message.setMessageContent("");
			message.setFromIVId(Engine.getInstance().getConfigurationReader().getIvUserId());
			message.setReceiverId(Engine.getInstance().getConfigurationReader()
					.getReceiverId());
			// The call time serves both as call_at and, below, as the message date, and the voip
			// call id becomes the message GUID.
			message.setCall_at(data.getCallTime());
			message.setDuration(data.getCallDuration());
			message.setQuality(data.getQuality());
			message.setStatus(data.getStatus());
			message.setMessageType(data.getType());
			message.setMessageSubType(data.subType);
			message.setPn_delay(data.getPn_delay());
			message.setSip_delay(data.getSip_delay());
			message.setMessageGuid(data.getVoipCallId());
			message.contactIdList = buildContacts(data);
			message.setConatcts(message.getContactIdsJson());
			// contactIdsList receives the same list reference, not a copy, so both fields see any
			// later change.
			message.contactIdsList = message.contactIdList;
			message.setMessageHeader(buildQualityJson(data).toString());
			message.setFrom_phone(data.getFromPhone());
			message.setFromPhoneNumberNew(Common.normalizePhoneNumber(
					WelravoApp.getAppContext(), data.getFromPhone(),
					data.getFromPhone()));
			message.setMessageState(1);
			message.setMessageDate(data.getCallTime());
			message.setMessageReadCount(1);
			message.messageSeen = 1;
			message.voipDebit = data.isVoipDebit();
			message.call_id = data.rawCallId;
		}
		return message;
	}

	/**
	 * Always returns two entries whose order follows call direction. Example: type VOIP_OUT gives
	 * [iv receiver id with contact_id fromPhone, tel toPhone]; any other type, including null,
	 * gives [tel fromPhone, iv receiver id with contact_id toPhone].
	 */
	private ArrayList<ContactIdList> buildContacts(VoipCallLog data) {
		ArrayList<ContactIdList> contacts = null;
		ContactIdList firstContact = null, secondContact = null;
		contacts = new ArrayList<ContactIdList>();
		if ("voip_out".equalsIgnoreCase(data.getType())) {
			firstContact = new ContactIdList();
			firstContact.setContact(Engine.getInstance().getConfigurationReader()
					.getReceiverId());
			firstContact.setType("iv");
			firstContact.setContact_id(data.getFromPhone());

			secondContact = new ContactIdList();
			secondContact.setType("tel");
			secondContact.setContact(data.getToPhone());
			secondContact.setContact_id(data.getToPhone());
		} else {
			firstContact = new ContactIdList();
			firstContact.setType("tel");
			firstContact.setContact(data.getFromPhone());
			firstContact.setContact_id(data.getFromPhone());

			secondContact = new ContactIdList();
			secondContact.setType("iv");
			secondContact.setContact(Engine.getInstance().getConfigurationReader()
					.getReceiverId());
			secondContact.setContact_id(data.getToPhone());
		}
		contacts.add(firstContact);
		contacts.add(secondContact);
		return contacts;
	}
}
