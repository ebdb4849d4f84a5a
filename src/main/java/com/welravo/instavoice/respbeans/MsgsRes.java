/*
 * Holds one message record: ids, time, type and flow strings, sender and location data, content
 * and its encoding flag, counters, linked-message data and three contact-id lists. It does not
 * extend ResponseBean. Every field but misscall_reason is public, so data can be read or written
 * either directly or through accessors. Several accessor names differ from their fields: getDebits
 * and setDebits use debits_default, the contact_ids_changed pair uses prvt_contact_ids_changed,
 * and two accessor pairs share header. toString prints every field for logging or debugging.
 */
package com.welravo.instavoice.respbeans;

import com.welravo.instavoice.reqbean.ContactIdList;

import java.util.ArrayList;

public class MsgsRes {

    public String call_id;
    /**
     * header is reached through two accessor pairs, getHeader/setHeader and
     * getMsg_header/setMsg_header, and all four read or write this one field. toString labels it
     * msg_header.
     */
    public String header;
    /**
     * contact_ids, sender_contact_ids and recipient_contact_ids are three separate lists, each
     * null until assigned. Nothing here copies between them.
     */
    public ArrayList<ContactIdList> contact_ids;
    /**
     * Starts at -1 rather than 0, so an unset value reads -1 and differs from a real zero.
     * getDebits and setDebits use this field despite the different name.
     */
    public long debits_default = -1L;
    public int duration;
    public String friend_fb_user_ids;
    public long from_iv_user_id;
    public String from_phone_num;
    public FromLocationResp from_location;
    public String guid;
    public String invite_url;
    /**
     * Stored apart from msg_content. Nothing in this class decodes the content when the flag is
     * true.
     */
    public boolean is_msg_base64;
    public String linked_msg_type;
    public long linked_msg_id;
    public String linked_opr;
    public String media_format;
    public String msg_content;
    public String msg_content_type;
    public String msg_flow;
    public String msg_subtype;
    /**
     * msg_download_cnt and msg_read_cnt start at 0, and no method here increments them.
     */
    public int msg_download_cnt;
    public int msg_read_cnt;
    public long msg_dt;
    public long msg_id;
    public String annotation;
    public String sender_id;
    public String source_app_type;
    public String type;
    public String trans_text;
    public int score;

    /**
     * Read and written by isContact_ids_changed and setContact_ids_changed, and starts false.
     */
    public boolean prvt_contact_ids_changed = false;

    /**
     * It is the only private field, so unlike the rest it can be reached only through
     * getMisscall_reason and setMisscall_reason.
     */
    private String misscall_reason; // use the getter and setter

    public ArrayList<ContactIdList> sender_contact_ids;

    public ArrayList<ContactIdList> recipient_contact_ids;

    public String getAnnotation() {
        return annotation;
    }

    public String getCall_id() {
        return call_id;
    }

    public ArrayList<ContactIdList> getContact_ids() {
        return contact_ids;
    }

    /**
     * Returns -1 if setDebits was never called, because debits_default starts at that value.
     */
    public long getDebits() {
        return debits_default;
    }

    public int getDuration() {
        return duration;
    }

    public String getFriend_fb_user_ids() {
        return friend_fb_user_ids;
    }

    public long getFrom_iv_user_id() {
        return from_iv_user_id;
    }

    public FromLocationResp getFrom_location() {
        return from_location;
    }

    public String getFrom_phone_num() {
        return from_phone_num;
    }

    public String getGuid() {
        return guid;
    }

    public String getHeader() {
        return header;
    }

    public String getInvite_url() {
        return invite_url;
    }

    public long getLinked_msg_id() {
        return linked_msg_id;
    }

    public String getLinked_msg_type() {
        return linked_msg_type;
    }

    public String getLinked_opr() {
        return linked_opr;
    }

    public String getMedia_format() {
        return media_format;
    }

    public String getMisscall_reason() {
        return misscall_reason;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getMsg_content_type() {
        return msg_content_type;
    }

    public int getMsg_download_cnt() {
        return msg_download_cnt;
    }

    public long getMsg_dt() {
        return msg_dt;
    }

    public String getMsg_flow() {
        return msg_flow;
    }

    /**
     * Returns the same header field as getHeader.
     */
    public String getMsg_header() {
        return header;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public int getMsg_read_cnt() {
        return msg_read_cnt;
    }

    public String getMsg_subtype() {
        return msg_subtype;
    }

    public ArrayList<ContactIdList> getRecipient_contact_ids() {
        return recipient_contact_ids;
    }

    public int getScore() {
        return score;
    }

    public ArrayList<ContactIdList> getSender_contact_ids() {
        return sender_contact_ids;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSource_app_type() {
        return source_app_type;
    }

    public String getTrans_text() {
        return trans_text;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads prvt_contact_ids_changed, whose name differs from the property name this pair exposes.
     */
    public boolean isContact_ids_changed() {
        return prvt_contact_ids_changed;
    }

    public boolean isIs_msg_base64() {
        return is_msg_base64;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public void setCall_id(String call_id) {
        this.call_id = call_id;
    }

    public void setContact_ids(ArrayList<ContactIdList> contact_ids) {
        this.contact_ids = contact_ids;
    }

    /**
     * Writes prvt_contact_ids_changed. The field is public, so direct writes bypass this setter.
     */
    public void setContact_ids_changed(boolean contact_ids_changed) {
        this.prvt_contact_ids_changed = contact_ids_changed;
    }

    /**
     * Overwrites the -1 start value. Passing -1 makes the debits look unset again.
     */
    public void setDebits(long debits) {
        this.debits_default = debits;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFriend_fb_user_ids(String friend_fb_user_ids) {
        this.friend_fb_user_ids = friend_fb_user_ids;
    }

    public void setFrom_iv_user_id(long from_iv_user_id) {
        this.from_iv_user_id = from_iv_user_id;
    }

    public void setFrom_location(FromLocationResp from_location) {
        this.from_location = from_location;
    }

    public void setFrom_phone_num(String from_phone_num) {
        this.from_phone_num = from_phone_num;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setInvite_url(String invite_url) {
        this.invite_url = invite_url;
    }

    public void setIs_msg_base64(boolean is_msg_base64) {
        this.is_msg_base64 = is_msg_base64;
    }

    public void setLinked_msg_id(long linked_msg_id) {
        this.linked_msg_id = linked_msg_id;
    }

    public void setLinked_msg_type(String linked_msg_type) {
        this.linked_msg_type = linked_msg_type;
    }

    public void setLinked_opr(String linked_opr) {
        this.linked_opr = linked_opr;
    }

    public void setMedia_format(String media_format) {
        this.media_format = media_format;
    }

    public void setMisscall_reason(String misscall_reason) {
        this.misscall_reason = misscall_reason;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }

    public void setMsg_content_type(String msg_content_type) {
        this.msg_content_type = msg_content_type;
    }

    public void setMsg_download_cnt(int msg_download_cnt) {
        this.msg_download_cnt = msg_download_cnt;
    }

    public void setMsg_dt(long msg_dt) {
        this.msg_dt = msg_dt;
    }

    public void setMsg_flow(String msg_flow) {
        this.msg_flow = msg_flow;
    }

    /**
     * Writes the same field as setHeader, so whichever of the two runs last decides the value.
     */
    public void setMsg_header(String header) {
        this.header = header;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public void setMsg_read_cnt(int msg_read_cnt) {
        this.msg_read_cnt = msg_read_cnt;
    }

    public void setMsg_subtype(String msg_subtype) {
        this.msg_subtype = msg_subtype;
    }

    public void setRecipient_contact_ids(
            ArrayList<ContactIdList> recipient_contact_ids) {
        this.recipient_contact_ids = recipient_contact_ids;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSender_contact_ids(
            ArrayList<ContactIdList> sender_contact_ids) {
        this.sender_contact_ids = sender_contact_ids;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public void setSource_app_type(String source_app_type) {
        this.source_app_type = source_app_type;
    }

    public void setTrans_text(String trans_text) {
        this.trans_text = trans_text;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds a one-line dump of all 34 fields. It quotes String values and prints numbers,
     * booleans, lists and from_location bare.
     */
    @Override
    public String toString() {
        // A null String prints as 'null' inside quotes, and a null list prints as bare null. For
        // example, with msg_id 42 and nothing else set, the output starts "MsgsRes {msg_id=42,
        // msg_dt=0, type='null'" and ends ", debits=-1, misscall_reason='null'}". msg_content is
        // printed in full, so the output length grows with the message.
        return "MsgsRes {" + "msg_id=" + msg_id + ", msg_dt=" + msg_dt
                + ", type='" + type + '\'' + ", msg_subtype='" + msg_subtype
                + '\'' + ", source_app_type='" + source_app_type + '\''
                + ", msg_flow='" + msg_flow + '\'' + ", from_iv_user_id="
                + from_iv_user_id + ", from_phone_num='" + from_phone_num
                + '\'' + ", msg_header='" + header + '\'' + ", sender_id='"
                + sender_id + '\''
                + ", contact_ids=" + contact_ids
                + ", msg_content_type='" + msg_content_type + '\''
                + ", friend_fb_user_ids='" + friend_fb_user_ids + '\''
                + ", is_msg_base64=" + is_msg_base64 + ", msg_content='"
                + msg_content + '\'' + ", annotation='" + annotation + '\''
                + ", media_format='" + media_format + '\'' + ", duration="
                + duration + ", msg_read_cnt=" + msg_read_cnt
                + ", msg_download_cnt=" + msg_download_cnt + ", from_location="
                + from_location + ", guid='" + guid + '\'' + ", invite_url='"
                + invite_url + '\'' + ", linked_opr='" + linked_opr + '\''
                + ", linked_msg_type='" + linked_msg_type + '\''
                + ", contact_ids_changed=" + prvt_contact_ids_changed
                + ", sender_contact_ids=" + sender_contact_ids
                + ", recipient_contact_ids=" + recipient_contact_ids
                + ", linked_msg_id=" + linked_msg_id + ", trans_text='"
                + trans_text + '\'' + ", score=" + score + ", call_id='"
                + call_id + '\'' + ", debits=" + debits_default
                + ", misscall_reason='" + misscall_reason + '\'' + '}';
    }
}
