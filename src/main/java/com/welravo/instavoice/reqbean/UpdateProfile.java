/*
 * Holds a profile update: credentials, date of birth and its format, gender, location and address
 * parts, primary contact, screen name, email, a picture-delete flag, a voicemail string and a
 * voicemail_auto flag. Every value passes through its getter and setter unchanged, with no parsing
 * or checks. Reference fields start as null, state_id starts at 0 and both booleans start at
 * false.
 */
package com.welravo.instavoice.reqbean;

public class UpdateProfile extends RequestBean{

    private String login_id = null;
    private String pwd = null;
    /**
     * date_of_birth is kept as a string beside dob_format; this bean never parses one against the
     * other.
     */
    private String date_of_birth = null;
    private String dob_format = null;
    private String gender = null;
    private String state = null;
    private String city = null;
    private String primary_contact = null;
    private String screen_name = null;
    private String country_code = null;
    /**
     * Primitive int defaulting to 0, so an unset state id cannot be told apart from an explicit 0,
     * while the state name beside it can be null.
     */
    private int state_id = 0;
    private String email = null;
    private String street_address = null;
    private String zip_code = null;
    /**
     * Primitive boolean, so false is both the unset value and an explicit false.
     */
    private boolean delete_pic = false;
    private String voicemail = null;
    /**
     * address and street_address are separate fields with separate accessors; setting one leaves
     * the other untouched.
     */
    private String address;
    /**
     * Has no initializer, but as a primitive boolean it still starts at false.
     */
    private boolean voicemail_auto;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDate_of_birth() {
        return date_of_birth;
    }

    public String getDob_format() {
        return dob_format;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getLogin_id() {
        return login_id;
    }

    public String getPrimary_contact() {
        return primary_contact;
    }

    public String getPwd() {
        return pwd;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getState() {
        return state;
    }

    public int getState_id() {
        return state_id;
    }

    public String getStreet_address() {
        return street_address;
    }

    public String getVoicemail() {
        return voicemail;
    }

    public String getZip_code() {
        return zip_code;
    }

    public boolean isDelete_pic() {
        return delete_pic;
    }

    public boolean isVoicemail_auto() {
        return voicemail_auto;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setDate_of_birth(String date_of_birth) {
        this.date_of_birth = date_of_birth;
    }

    public void setDelete_pic(boolean delete_pic) {
        this.delete_pic = delete_pic;
    }

    public void setDob_format(String dob_format) {
        this.dob_format = dob_format;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public void setPrimary_contact(String primary_contact) {
        this.primary_contact = primary_contact;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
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

    public void setStreet_address(String street_address) {
        this.street_address = street_address;
    }

    public void setVoicemail(String voicemail) {
        this.voicemail = voicemail;
    }

    public void setVoicemail_auto(boolean voicemail_auto) {
        this.voicemail_auto = voicemail_auto;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }
}
