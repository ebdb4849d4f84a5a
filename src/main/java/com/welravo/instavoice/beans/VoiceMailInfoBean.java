/*
 * Stores a voicemail status snapshot for one phone line: network and carrier strings, a node id,
 * message counts, AVS and MCA counts with timestamps, an address string, a USSD string and two
 * support flags. Each accessor only reads or writes one private field. Nothing derives one count
 * from another or checks ranges.
 */
package com.welravo.instavoice.beans;

public class VoiceMailInfoBean extends BaseBean {

    private String network_id;
    private String carrier_info;
    private String carrier_country_code;
    private String status;
    private int vsms_node_id;
    /**
     * Set explicitly to false, which matches the Java default. Both getEnabled and isEnabled read
     * this one field, so either name gives the same value.
     */
    private boolean enabled = false;
    /**
     * Counts default to 0 and accept any int, negatives included, because the setters copy values
     * unchecked.
     */
    private int new_msg_cnt;
    private int old_msg_cnt;
    private int avs_cnt;
    /**
     * Timestamps are longs with no unit fixed by this class, and nothing here compares them or
     * relates them to the counts.
     */
    private long avs_timestamp;
    private int mca_cnt;
    private long mca_timestamp;
    /**
     * real_mca_cnt and real_avs_cnt are kept apart from mca_cnt and avs_cnt, so setting one never
     * updates the other.
     */
    private int real_mca_cnt;
    private int real_avs_cnt;
    private String voipIp;
    private String ussd_string;
    private String phone;
    /**
     * Also false by default and separate from enabled; setting one flag leaves the other
     * unchanged.
     */
    private boolean country_voicemail_support=false;
    
    public VoiceMailInfoBean() {
    }


    public int getAvs_cnt() {
        return avs_cnt;
    }

    public long getAvs_timestamp() {
        return avs_timestamp;
    }

    public String getCarrier_country_code() {
        return carrier_country_code;
    }

    public String getCarrier_info() {
        return carrier_info;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getMca_cnt() {
        return mca_cnt;
    }

    public long getMca_timestamp() {
        return mca_timestamp;
    }

    public String getNetwork_id() {
        return network_id;
    }

    public int getNew_msg_cnt() {
        return new_msg_cnt;
    }

    public int getOld_msg_cnt() {
        return old_msg_cnt;
    }

    public String getPhone() {
        return phone;
    }

    public int getReal_avs_cnt() {
        return real_avs_cnt;
    }

    public int getReal_mca_cnt() {
        return real_mca_cnt;
    }

    public String getStatus() {
        return status;
    }

    public String getUssd_string() {
        return ussd_string;
    }

    public String getVoipIp() {
        return voipIp;
    }

    public int getVsms_node_id() {
        return vsms_node_id;
    }

    public void setAvs_cnt(int avs_cnt) {
        this.avs_cnt = avs_cnt;
    }

    public void setAvs_timestamp(long avs_timestamp) {
        this.avs_timestamp = avs_timestamp;
    }

    public void setCarrier_country_code(String carrier_country_code) {
        this.carrier_country_code = carrier_country_code;
    }

    public void setCarrier_info(String carrier_info) {
        this.carrier_info = carrier_info;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMca_cnt(int mca_cnt) {
        this.mca_cnt = mca_cnt;
    }

    public void setMca_timestamp(long mca_timestamp) {
        this.mca_timestamp = mca_timestamp;
    }

    public void setNetwork_id(String network_id) {
        this.network_id = network_id;
    }

    public void setNew_msg_cnt(int new_msg_cnt) {
        this.new_msg_cnt = new_msg_cnt;
    }

    public void setOld_msg_cnt(int old_msg_cnt) {
        this.old_msg_cnt = old_msg_cnt;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setReal_avs_cnt(int real_avs_cnt) {
        this.real_avs_cnt = real_avs_cnt;
    }

    public void setReal_mca_cnt(int real_mca_cnt) {
        this.real_mca_cnt = real_mca_cnt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUssd_string(String ussd_string) {
        this.ussd_string = ussd_string;
    }

    public void setVoipIp(String voipIp) {
        this.voipIp = voipIp;
    }

    public void setVsms_node_id(int vsms_node_id) {
        this.vsms_node_id = vsms_node_id;
    }
   
    public boolean isCountry_voicemail_support() {
		return country_voicemail_support;
	}

	/**
	 * Second reader of enabled, returning the same value as getEnabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}
    public void setCountry_voicemail_support(boolean country_voicemail_support) {
		this.country_voicemail_support = country_voicemail_support;
	}
}
