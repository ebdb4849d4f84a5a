/*
 * Builds a notification ticker string that sums up a batch of incoming messages. getTickerText2
 * skips messages whose flow is "s". For the rest it counts the messages, their distinct normalized
 * types and their distinct senders (resolved through the Engine presence), and it rewrites
 * group_event content in place. It then picks a string resource by three tests: one sender or
 * several, one message or several, and one type or several. The three private builders map a
 * normalized type code ("t", "a", "vsms", "mc" or "i") to its matching resource; any other code
 * yields null.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.R;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ReceiverBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.MsgsRes;

import java.util.ArrayList;
import java.util.HashSet;

public class TickerTextBuilder {

    /**
     * The batch to sum up; getTickerText2 iterates it and rewrites the content of group_event
     * entries in place.
     */
    private ArrayList<MsgsRes> msgs = null;

    /**
     * Supplies the resources for every ticker string.
     */
    private Context context = null;

    public TickerTextBuilder(ArrayList<MsgsRes> msgs, Context context) {
	this.msgs = msgs;
	this.context = context;
    }

    /**
     * Returns null when no message passes the filter, or when the chosen builder has no branch for
     * the normalized type.
     */
    public String getTickerText2() {
	String tickerText = null;

	HashSet<String> uniqueMessageTypes = new HashSet<String>();
	HashSet<String> uniqueMessageSenders = new HashSet<String>();
	int totalMessageCount = 0;
	ReceiverBean receiverBeanForGrp=null;
	GroupEventTextFormatter grpMsgFormatter = new GroupEventTextFormatter();
	MsgsRes lastCountedMsg = null;

	for (MsgsRes m : msgs) {
	    // Messages with flow "s" are left out of every count.
	    if (m.getMsg_flow().equals("s"))
		continue;
	    if (Engine.loggingEnabled)
	    {
		Engine.getInstance()
			.getAppLogger()
			.log("getTickerText() :: msg Id " + m.getMsg_id() + "  msg content :: "
				+ m.getMsg_content());
	    }
	    // Types are normalized first, so different raw type and content-type pairs that map to one
	    // code count as one type.
	    uniqueMessageTypes.add(MessageUtil.normalizeMessageType(m.getType(), m.getMsg_content_type()));
	    // Resolves the sender from the contact ids and type. The bean left after the loop belongs
	    // to the last counted message and is reused in the single-sender branch.
	    receiverBeanForGrp = Engine
		    .getInstance()
		    .getPresence()
		    .findReceiverBean(m.getContact_ids(), m.getType());
	   
	    // Distinctness is by receiver id, so several messages from one id count as one sender.
	    uniqueMessageSenders.add(receiverBeanForGrp.getReceiverId());
	    // Group event content is replaced in the caller's object with text localized to the
	    // current language, so any later use of msg_content, including the single-message text
	    // ticker, sees the formatted text.
	    if ("group_event".equals(m.msg_subtype)) {
		m.msg_content = grpMsgFormatter.getMessageText(m.msg_content, context,
			Engine.getInstance().getSettings().getCurrentLanguage());
	    }
	    
	    ++totalMessageCount;
	    lastCountedMsg = m;
	}

	int totalSenderCount = uniqueMessageSenders.size();
	int totalTypes = uniqueMessageTypes.size();
	// The type, sender id and phone number used in the ticker are read from the last counted message.
	MsgsRes lastMsg = lastCountedMsg;
	// Example: three counted messages from two ids, all of type "a", go to buildMultiUserTicker
	// with counts 3 and 2. If one of them were "t" instead, the generic multi-type string is used.
	if (totalMessageCount != 0 && totalSenderCount != 0) {
	    // single user
	    if (totalSenderCount == 1) {
		// With one sender, every counted message shares this bean, so the profile lookup uses it
		// for the display name.
		ProfileBean profileBean = Engine.getInstance().getProfileUtil().getProfileByType(receiverBeanForGrp.getReceiverType(), receiverBeanForGrp.getReceiverId());		
		String senderName = (profileBean != null) ? profileBean.getDispName() : null;
		String fromNumber = lastMsg.getFrom_phone_num();
		ArrayList<ContactIdList> senderContact = lastMsg.getSender_contact_ids();
		// When there is no from number, the first sender contact id is used instead.
		if (TextUtils.isEmpty(fromNumber) && senderContact != null && senderContact.size() > 0) {
		    fromNumber = (lastMsg.getSender_contact_ids().get(0)).getContact();
		}
		// The profile name, sender id and number go to Common.resolveDisplayName, which picks the
		// name shown.
		senderName = Common.resolveDisplayName(senderName,lastMsg.getSender_id(), fromNumber, null);
		// single user single messge
		if (totalMessageCount == 1) {
		    tickerText = buildSingleUserSingleMsgTicker(lastMsg,receiverBeanForGrp,senderName);
		}
		// Several messages of one type get a type-specific string; mixed types fall back to a
		// generic string that takes the name and the count.
		if (totalMessageCount > 1) {
		    // single user multiple messages
		    tickerText = (totalTypes == 1) ? buildSingleUserMultiMsgTicker(totalMessageCount,lastMsg,senderName)
			  : context.getResources().getString(R.string.notification_single_user_multi_type_multi_msg_ticker,senderName,totalMessageCount);
		}
		
	    } else {
		// multiple user multiple messge
		tickerText = (totalTypes == 1) ? buildMultiUserTicker(lastMsg,totalMessageCount, totalSenderCount) 
			: context.getResources().getString(R.string.notification_multi_user_multi_type_multi_msg_ticker, totalMessageCount, totalSenderCount);   
	    }
	}

	return tickerText;
    }

   
    /**
     * Maps the normalized type of the given message to a string formatted with the message count
     * and sender count. Since the batch has only one type, any message's type would serve.
     */
    private String buildMultiUserTicker(MsgsRes msg,int totalMessageCount,int totalSenderCount){
	String tickerText = null;
	String msgType = MessageUtil.normalizeMessageType(msg.getType(), msg.getMsg_content_type());
	if ("t".equals(msgType)) {
	    tickerText = context.getResources()
		    .getString(R.string.notification_multi_user_single_type_txt_msg_ticker,totalMessageCount, totalSenderCount);
	} else if ("a".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_multi_user_single_type_audio_msg_ticker,
		    totalMessageCount, totalSenderCount);
	} else if ("vsms".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_multi_user_single_type_vsms_msg_ticker,
		    totalMessageCount, totalSenderCount);
	} else if ("mc".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_multi_user_single_type_mc_msg_ticker,
		    totalMessageCount, totalSenderCount);
	} else if ("i".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_multi_user_single_type_image_msg_ticker,
		    totalMessageCount, totalSenderCount);
	}
	return tickerText;
    }
    
    /**
     * The vsms and mc strings take the count before the name, and the others take the name first;
     * the argument order here must match each resource's placeholders.
     */
    private String buildSingleUserMultiMsgTicker(int totalMessageCount,MsgsRes msg, String senderName){
	String tickerText = null;
	String msgType = MessageUtil.normalizeMessageType(msg.getType(), msg.getMsg_content_type());
	if ("t".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_single_user_single_type_txt_msg_ticker,
		    senderName, totalMessageCount);
	} else if ("a".equals(msgType)) {
	    tickerText = context.getResources().getString(
		    R.string.notification_single_user_single_type_audio_msg_ticker, senderName, totalMessageCount);
	} else if ("vsms".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_single_user_single_type_vsms_msg_ticker,
		    totalMessageCount, senderName);
	} else if ("mc".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_single_user_single_type_mc_msg_ticker,
		    totalMessageCount, senderName);
	} else if ("i".equals(msgType)) {
	    tickerText = context.getResources().getString(R.string.notification_single_user_single_type_image_msg_ticker,
		    senderName, totalMessageCount);
	}
	return tickerText;
    }

    /**
     * Only text messages show their content; other types get a fixed phrase with the sender name.
     */
    private String buildSingleUserSingleMsgTicker(MsgsRes msg, ReceiverBean receiverBean, String senderName) {
	String tickerText = null;
	String msgType = MessageUtil.normalizeMessageType(msg.getType(), msg.getMsg_content_type());
	if ("t".equals(msgType)) {
	    String singleMsgContent = null;
	    String subType = msg.msg_subtype;
	    // Location text messages show a localized phrase instead of their raw content.
	    if (Engine.getInstance().getPresence().isLocationSubtype(subType)) { 		
		if (subType.equals("loc_res"))
			singleMsgContent = WelravoApp.getAppContext().getString(
				    R.string.loc_response);
		    else if (subType.equals("loc_share"))
			singleMsgContent = WelravoApp.getAppContext().getString(R.string.loc_shared);
	    }else
	    singleMsgContent = msg.getMsg_content();
	    tickerText = context.getResources().getString(
		    R.string.notification_single_user_single_type_single_txt_msg_ticker, senderName, singleMsgContent);
	} else if ("a".equals(msgType)) {
	    tickerText = context.getResources().getString(
		    R.string.notification_single_user_single_type_single_audio_msg_ticker, senderName);
	} else if ("vsms".equals(msgType)) {
	    tickerText = context.getResources().getString(
		    R.string.notification_single_user_single_type_single_vsms_msg_ticker, senderName);
	} else if ("mc".equals(msgType)) {
	    // Missed-call messages with subtype "ring" get a string of their own.
	    if ("ring".equals(msg.msg_subtype)) {
		tickerText = context.getResources().getString(
			R.string.notification_single_user_single_type_single_ring_mc_msg_ticker, senderName);
	    } else {
		tickerText = context.getResources().getString(
			R.string.notification_single_user_single_type_single_mc_msg_ticker, senderName);
	    }
	} else if ("i".equals(msgType)) {
	    tickerText = context.getResources().getString(
		    R.string.notification_single_user_single_type_single_image_msg_ticker, senderName);
	}
	return tickerText;
    }

}
