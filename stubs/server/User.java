// Stand-in for the app's server (not the real service): one account of the loopback replacement server, kept in memory.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A user account: login number, password, profile, settings, linked numbers, devices and per-user lists. */
final class User {

    /** A signed-in device: its server id, the key the app signs requests with, and what it reported. */
    static final class Device {
        final long id;
        final String secureKey;
        final Map<String, Object> info = new LinkedHashMap<>();
        String appStatus = "bg";

        Device(long id, String secureKey) {
            this.id = id;
            this.secureKey = secureKey;
        }
    }

    final long id;
    /** The login number: digits only, with the country's calling code. */
    final String phone;
    String countryCode;
    String password;
    boolean verified;
    /** Key of the registration that a verification code completes (join_user, reg_user). */
    String regKey;
    /** The last verification code sent for sign-up, for a forgotten password, or for a number being linked. */
    String signUpCode;
    String passwordCode;
    final Map<String, String> linkCodes = new LinkedHashMap<>();

    /** Profile fields as the app sends them in update_profile_info (screen_name, email, gender, city ...). */
    final Map<String, Object> profile = new LinkedHashMap<>();
    String picUrl;
    /** Settings flags from update_settings, and the app's own custom settings text. */
    final Map<String, Object> settings = new LinkedHashMap<>();
    String customSettings;
    /** Numbers and e-mail addresses linked to the account (user_contacts). */
    final List<Map<String, Object>> linked = new ArrayList<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();

    /** Address book uploaded by the app: contact id (digits or e-mail) to its entry. */
    final Map<String, Map<String, Object>> addressBook = new LinkedHashMap<>();
    long contactTrno;
    final Set<String> blocked = new LinkedHashSet<>();
    final Set<Long> following = new LinkedHashSet<>();

    /** Credits left for paid services; they only grow through purchases, and no purchase is ever paid here. */
    long credits;
    /** A new account's free credits for voice to text and voice SMS; a failed transcription uses none. */
    static final long FREE_CREDITS = 10;
    final String mqttUser;
    final String mqttPassword;
    /** The SIP account's password, answered by fetch_voip_settings. */
    final String sipPassword;
    /** Push event ids not yet fetched by the app (the "pe" events of the push payload). */
    final Set<String> pendingEvents = new LinkedHashSet<>();

    User(long id, String phone, String countryCode, String mqttPassword, String sipPassword) {
        this.id = id;
        this.phone = phone;
        this.countryCode = countryCode;
        this.mqttUser = "u" + id;
        this.mqttPassword = mqttPassword;
        this.sipPassword = sipPassword;
    }

    String name() {
        Object n = profile.get("screen_name");
        return n == null || String.valueOf(n).isEmpty() ? "+" + phone : String.valueOf(n);
    }

    /** The user's credits left as the app stores them (vsms_limits): a JSON text {"limit": N}. */
    String vsmsLimits() {
        return Json.write(Json.map("limit", FREE_CREDITS + credits));
    }

    /** True when the number (digits) is this user's login number or a verified linked number. */
    boolean owns(String digits) {
        if (phone.equals(digits)) {
            return true;
        }
        for (Map<String, Object> c : linked) {
            if (digits.equals(c.get("contact_id")) && "v".equals(c.get("status"))) {
                return true;
            }
        }
        return false;
    }
}
