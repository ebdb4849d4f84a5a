/*
 * Holds a user's profile as the server returns it for a profile-info request: contact details,
 * location, picture links, social-posting flags, voicemail data and a list of contacts. It extends
 * ResponseBean and adds only fields with getter and setter pairs. No method computes, checks or
 * converts anything. Object fields stay null and primitive fields stay false or zero until a
 * setter or a direct field write fills them. voicemail, voicemail_verified and user_contacts are
 * public, so code can read or write them without going through the accessors.
 */
package com.welravo.instavoice.respbeans;

import java.util.ArrayList;

/**
 * A bean class representation of the response of the server to the request to
 * know profile info
 * 
 * 
 */
public class GetProfileInfoResponse extends ResponseBean {

    /**
     * email id
     */
    private String email;

    /**
     * Address of the user
     */
    private String address;

    /**
     * custom_settings of user settings
     */
    private String custom_settings;

    /**
     * Date of birth of the user
     */
    private CalendarBean date_of_birth;

    /**
     * primary_contact of the user
     */
    private String primary_contact;

    /**
     * Url of profile picture of the user
     */
    private String profile_pic_uri;

    /**
     * Url of thumbnail profile picture of the user
     */
    private String thumbnail_profile_pic_uri;

    /**
     * Sex of the user
     */
    private String gender;

    /**
     * Flag for Facebook connect
     */
    private boolean fb_post_enabled;

    /**
     * Flag for Twitter connect
     */
    private boolean tw_post_enabled;

    /**
     * Full name of the user
     */
    private String screen_name;

    /**
     * Flag to find if user has set an profile pic or not
     */
    private boolean is_profile_pic_set;

    /**
     * ID of the user as determined by the server
     */
    private long user_id;

    /**
     * User's City
     */
    private String city;

    /**
     * User's State
     */
    private String state;

    /**
     * User state id
     */
    private int state_id;

    /**
     * User's Country
     */
    private String country_code;

    /**
     * Voicemail of the user
     */
    public String voicemail;

    /**
     * State of voicemail verification
     */
    public boolean voicemail_verified;

    /**
     * Login id of the user
     */
    private String login_id;
    /**
     * invite_sms_text has no Javadoc, and no method here reads or shapes its text.
     */
    private String invite_sms_text;
    /**
     * vsms_limits is held as one String, and any structure inside it is left for callers to parse.
     */
    private String vsms_limits;
    /**
     * Profile pic path
     */
    private String profile_pic_path;
    /**
     * greeting_welcome and greeting_name are plain Strings that no method here interprets.
     */
    private String greeting_welcome;
    private String greeting_name;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCustom_settings() {
        return custom_settings;
    }

    /**
     * Returns the stored CalendarBean reference, not a copy. It is null if setDate_of_birth was
     * never called.
     */
    public CalendarBean getDate_of_birth() {
        return date_of_birth;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getGreeting_name() {
        return greeting_name;
    }

    public String getGreeting_welcome() {
        return greeting_welcome;
    }

    public String getInvite_sms_text() {
        return invite_sms_text;
    }

    public String getLogin_id() {
        return login_id;
    }

    public String getPrimary_contact() {
        return primary_contact;
    }

    public String getProfile_pic_path() {
        return profile_pic_path;
    }

    public String getProfile_pic_uri() {
        return profile_pic_uri;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns 0 when no id was ever set, because int fields start at zero. This getter cannot tell
     * that case apart from a real id of 0.
     */
    public int getState_id() {
        return state_id;
    }

    public String getThumbnail_profile_pic_uri() {
        return thumbnail_profile_pic_uri;
    }

    /**
     * Returns the public user_contacts list as stored. The list is null until setUser_contacts or
     * a direct field write assigns it, so check for null before iterating.
     */
    public ArrayList<UserContacts> getUser_contacts() {
        return user_contacts;
    }

    /**
     * Returns 0 until setUser_id runs, because long fields start at zero.
     */
    public long getUser_id() {
        return user_id;
    }

    /**
     * voicemail is also a public field, so this getter and direct field access read the same
     * value.
     */
    public String getVoicemail() {
        return voicemail;
    }

    public String getVsms_limits() {
        return vsms_limits;
    }

    /**
     * Returns false until set, like every boolean flag in this class.
     */
    public boolean isFb_post_enabled() {
        return fb_post_enabled;
    }

    /**
     * The doubled "is" comes from the field being named is_profile_pic_set while the getter adds
     * its own is prefix.
     */
    public boolean isIs_profile_pic_set() {
        return is_profile_pic_set;
    }

    public boolean isTw_post_enabled() {
        return tw_post_enabled;
    }

    public boolean isVoicemail_verified() {
        return voicemail_verified;
    }

    /**
     * Each setter here assigns its argument as given, including null, with no validation.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCustom_settings(String custom_settings) {
        this.custom_settings = custom_settings;
    }

    public void setDate_of_birth(CalendarBean date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFb_post_enabled(boolean fb_post_enabled) {
        this.fb_post_enabled = fb_post_enabled;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGreeting_name(String greeting_name) {
        this.greeting_name = greeting_name;
    }

    public void setGreeting_welcome(String greeting_welcome) {
        this.greeting_welcome = greeting_welcome;
    }

    public void setInvite_sms_text(String invite_sms_text) {
        this.invite_sms_text = invite_sms_text;
    }

    public void setIs_profile_pic_set(boolean is_profile_pic_set) {
        this.is_profile_pic_set = is_profile_pic_set;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setPrimary_contact(String primary_contact) {
        this.primary_contact = primary_contact;
    }

    public void setProfile_pic_path(String profile_pic_path) {
        this.profile_pic_path = profile_pic_path;
    }

    public void setProfile_pic_uri(String profile_pic_uri) {
        this.profile_pic_uri = profile_pic_uri;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setState_id(int state_id) {
        this.state_id = state_id;
    }

    public void setThumbnail_profile_pic_uri(String thumbnail_profile_pic_uri) {
        this.thumbnail_profile_pic_uri = thumbnail_profile_pic_uri;
    }

    public void setTw_post_enabled(boolean tw_post_enabled) {
        this.tw_post_enabled = tw_post_enabled;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getUser_contacts.
     */
    public void setUser_contacts(ArrayList<UserContacts> user_contacts) {
        this.user_contacts = user_contacts;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public void setVoicemail(String voicemail) {
        this.voicemail = voicemail;
    }

    /**
     * Writes the public voicemail_verified field, which callers may also set directly.
     */
    public void setVoicemail_verified(boolean voicemail_verified) {
        this.voicemail_verified = voicemail_verified;
    }

    public void setVsms_limits(String vsms_limits) {
        this.vsms_limits = vsms_limits;
    }

    /**
     * Array list of user contacts
     */
    public ArrayList<UserContacts> user_contacts = null;
}
