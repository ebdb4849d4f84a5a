// Stand-in for the app's server (not the real service): accounts of the loopback replacement server —
// sign-up and sign-in by phone number, verification codes (written to the log, no SMS goes out),
// passwords, sign-out, devices, profiles, profile pictures, settings and linked numbers, all in memory.
package server;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Accounts {

    static final int ERR_SESSION = 4;
    static final int ERR_BAD_CODE = 9;
    static final int ERR_UNREGISTERED = 28;
    static final int ERR_EXISTS = 33;
    static final int ERR_BAD_PASSWORD = 41;
    static final int ERR_LINKED_ELSEWHERE = 86;

    private final ApiServer api;
    private final SecureRandom random = new SecureRandom();
    final Map<Long, User> byId = new LinkedHashMap<>();
    final Map<String, User> byPhone = new LinkedHashMap<>();
    private final Map<String, User.Device> sessions = new LinkedHashMap<>();
    private final Map<String, User> sessionUsers = new LinkedHashMap<>();
    private long nextUserId = 1001;
    private long nextDeviceId = 1;
    /** The support team's account (id 1000, password "support1"): the app lists it as its help chat. */
    static final String SUPPORT_PHONE = "911800000000";
    final User support;

    Accounts(ApiServer api) {
        this.api = api;
        api.open("join_user", this::joinUser);
        api.open("reg_user", this::registerUser);
        api.open("verify_user", this::verifyUser);
        api.open("generate_veri_code", this::generateCode);
        api.open("sign_in", this::signIn);
        api.open("generate_pwd", this::generatePassword);
        api.open("verify_pwd", this::verifyPassword);
        api.open("fetch_system_info", r -> Json.ok());
        api.open("iv_install_update", r -> Json.ok());
        api.signed("sign_out", this::signOut);
        api.signed("set_device_info", this::setDeviceInfo);
        api.signed("disconnect", r -> { r.device.appStatus = "bg"; return Json.ok(); });
        api.signed("app_status", this::appStatus);
        api.signed("get_profile_info", this::getProfile);
        api.signed("update_profile_info", this::updateProfile);
        api.signed("upload_pic", this::uploadPicture);
        api.signed("update_profile_pic", this::uploadPicture);
        api.signed("fetch_settings", this::fetchSettings);
        api.signed("update_settings", this::updateSettings);
        api.signed("manage_user_contact", this::manageUserContact);
        api.signed("fetch_user_contacts", r -> Json.map("status", "ok", "user_contacts", userContacts(r.user)));
        support = new User(1000, SUPPORT_PHONE, "091", token(), token());
        support.verified = true;
        support.password = "support1";
        support.profile.put("screen_name", "Support");
        byId.put(support.id, support);
        byPhone.put(support.phone, support);
    }

    /** The support chats as the app reads them (iv_support_contact_ids, a JSON text): help and feedback. */
    String supportContacts() {
        List<Object> list = new ArrayList<>();
        list.add(Json.map("support_catg", "Help", "support_catg_id", "IVSupport", "iv_user_id", String.valueOf(support.id),
                "phone", support.phone, "profile_pic_uri", ""));
        list.add(Json.map("support_catg", "Suggestions", "support_catg_id", "IVFeedback", "iv_user_id", String.valueOf(support.id),
                "phone", support.phone, "profile_pic_uri", ""));
        return Json.write(list);
    }

    // ---- lookups used by the other areas ----

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The user whose login number or verified linked number this is, or null. */
    User byNumber(String number) {
        String d = digits(number);
        if (d.isEmpty()) {
            return null;
        }
        User u = byPhone.get(d);
        if (u != null && u.verified) {
            return u;
        }
        for (User other : byId.values()) {
            if (other.verified && other.owns(d)) {
                return other;
            }
        }
        return null;
    }

    /** The signed-in device of a request, found by its user_secure_key; null when the key is unknown. */
    User.Device session(Map<String, Object> body) {
        User.Device d = sessions.get(Json.str(body, "user_secure_key"));
        long claimed = Json.lng(body, "iv_user_id", 0);
        User u = d == null ? null : sessionUsers.get(d.secureKey);
        return u != null && (claimed <= 0 || claimed == u.id) ? d : null;
    }

    User userOf(User.Device d) {
        return d == null ? null : sessionUsers.get(d.secureKey);
    }

    private String token() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    /** A new 4-digit code; no SMS or call can go out from here, so it is written to the log. */
    private String newCode(String number, String what, String by) {
        String code = String.format("%04d", random.nextInt(10000));
        ApiServer.log("verification code for +" + number + " (" + what + ", by " + ("obd".equals(by) ? "call" : "sms")
                + "): " + code);
        return code;
    }

    private User create(String phone, String countryCode) {
        User u = new User(nextUserId++, phone, countryCode, token(), token());
        byId.put(u.id, u);
        byPhone.put(phone, u);
        api.push.allow(u);
        return u;
    }

    private User.Device newDevice(User u, Map<String, Object> body) {
        User.Device d = new User.Device(nextDeviceId++, token());
        for (String k : new String[] {"device_id", "device_model", "cloud_secure_key", "sim_opr_mcc_mnc", "sim_opr_nm",
                "sim_country_iso", "imei_meid_esn"}) {
            if (body.get(k) != null) {
                d.info.put(k, body.get(k));
            }
        }
        u.devices.put(d.id, d);
        sessions.put(d.secureKey, d);
        sessionUsers.put(d.secureKey, u);
        api.directory.learnCarrier(u, body);
        return d;
    }

    /** Fields that every sign-up and sign-in answer carries. */
    private Map<String, Object> accountAnswer(User u, User.Device d) {
        Map<String, Object> m = Json.ok();
        m.put("iv_user_id", u.id);
        m.put("login_id", u.phone);
        m.put("country_isd", String.valueOf(Directory.isd(u.phone)));
        m.put("phone_len", String.valueOf(Directory.phoneLength(u.phone)));
        m.put("twitter_connection", false);
        m.put("facebook_connection", false);
        m.put("phone_num_edited", false);
        if (d != null) {
            m.put("user_secure_key", d.secureKey);
            m.put("iv_user_device_id", d.id);
            m.put("user_contacts", userContacts(u));
            m.put("voicemails_info", api.billing.voicemailsInfo(u));
            m.put("vsms_allowed", true);
            m.put("vsms_limits", u.vsmsLimits());
        }
        m.put("iv_support_contact_ids", supportContacts());
        return m;
    }

    // ---- sign-up, verification, sign-in, passwords ----

    /** The number belongs to another account; the answer shows the last digits of that account's login number. */
    private static Map<String, Object> linkedElsewhere(User owner) {
        String mask = owner.phone.length() > 4 ? owner.phone.substring(owner.phone.length() - 4) : owner.phone;
        Map<String, Object> e = Json.error(ERR_LINKED_ELSEWHERE, "number is linked to another account [" + mask + "]");
        e.put("primary_phone_mask", mask);
        return e;
    }

    private Map<String, Object> joinUser(ApiServer.Req r) {
        String phone = digits(Json.str(r.body, "phone_num"));
        if (phone.length() < 6) {
            return Json.error(ERR_UNREGISTERED, "invalid phone number");
        }
        User owner = byNumber(phone);
        if (owner != null && !owner.phone.equals(phone)) {
            return linkedElsewhere(owner);
        }
        User u = byPhone.get(phone);
        if (u == null) {
            u = create(phone, Json.str(r.body, "country_code"));
        }
        Map<String, Object> m = accountAnswer(u, null);
        m.put("obd_timegap_sec", 30);
        m.put("ring_expiry_min", 2);
        m.put("user_verified", u.verified);
        if (u.verified) {
            m.put("new_user", false);
            m.put("action", u.password != null ? "pwd_set" : "set_primary_pwd");
            return m;
        }
        u.regKey = token();
        u.signUpCode = newCode(u.phone, "sign-up", Json.str(r.body, "send_pin_by"));
        m.put("new_user", true);
        m.put("action", "otp_sent");
        m.put("reg_secure_key", u.regKey);
        return m;
    }

    private Map<String, Object> registerUser(ApiServer.Req r) {
        String phone = digits(Json.str(r.body, "phone_num"));
        if (phone.length() < 6) {
            return Json.error(ERR_UNREGISTERED, "invalid phone number");
        }
        User u = byPhone.get(phone);
        if (u != null && u.verified) {
            return Json.error(ERR_EXISTS, "user already registered");
        }
        if (u == null) {
            u = create(phone, Json.str(r.body, "country_code"));
        }
        u.password = Json.str(r.body, "pwd");
        if (Json.str(r.body, "login_name") != null) {
            u.profile.put("screen_name", Json.str(r.body, "login_name"));
        }
        if (Json.str(r.body, "email_id") != null) {
            u.profile.put("email", Json.str(r.body, "email_id"));
        }
        u.regKey = token();
        u.signUpCode = newCode(u.phone, "sign-up", null);
        Map<String, Object> m = accountAnswer(u, null);
        m.put("reg_secure_key", u.regKey);
        return m;
    }

    private User pendingRegistration(Map<String, Object> body) {
        String regKey = Json.str(body, "reg_secure_key");
        for (User u : byId.values()) {
            if (regKey != null && regKey.equals(u.regKey)) {
                return u;
            }
        }
        User u = byId.get(Json.lng(body, "iv_user_id", -1));
        return u != null && u.regKey != null ? u : null;
    }

    private Map<String, Object> verifyUser(ApiServer.Req r) {
        User u = pendingRegistration(r.body);
        if (u == null) {
            return Json.error(ERR_UNREGISTERED, "no registration is waiting for a code");
        }
        String pin = Json.str(r.body, "pin");
        if (pin == null || !pin.equals(u.signUpCode)) {
            return Json.error(ERR_BAD_CODE, "invalid validation code");
        }
        u.verified = true;
        u.signUpCode = null;
        u.regKey = null;
        User.Device d = newDevice(u, r.body);
        if (Json.str(r.body, "cloud_secure_key") != null) {
            d.info.put("cloud_secure_key", Json.str(r.body, "cloud_secure_key"));
        }
        api.contacts.announce(u);
        ApiServer.log("user " + u.id + " (+" + u.phone + ") verified");
        return accountAnswer(u, d);
    }

    private Map<String, Object> generateCode(ApiServer.Req r) {
        User u = pendingRegistration(r.body);
        if (u == null) {
            return Json.error(ERR_UNREGISTERED, "no registration is waiting for a code");
        }
        u.signUpCode = newCode(u.phone, "sign-up", Json.str(r.body, "send_pin_by"));
        return Json.ok();
    }

    /** A login id is the login number or an e-mail address given in the profile. */
    private User byLogin(String loginId) {
        if (loginId != null && loginId.contains("@")) {
            for (User u : byId.values()) {
                if (u.verified && loginId.equalsIgnoreCase(String.valueOf(u.profile.get("email")))) {
                    return u;
                }
            }
            return null;
        }
        return byNumber(loginId);
    }

    private Map<String, Object> signIn(ApiServer.Req r) {
        User u = byLogin(Json.str(r.body, "login_id"));
        if (u == null) {
            return Json.error(ERR_UNREGISTERED, "unregistered number");
        }
        String pwd = Json.str(r.body, "pwd");
        if (u.password == null || !u.password.equals(pwd)) {
            return Json.error(ERR_BAD_PASSWORD, "invalid login id or password");
        }
        return accountAnswer(u, newDevice(u, r.body));
    }

    private Map<String, Object> generatePassword(ApiServer.Req r) {
        User u = byLogin(Json.str(r.body, "login_id"));
        if (u == null) {
            return Json.error(ERR_UNREGISTERED, "unregistered number");
        }
        u.passwordCode = newCode(u.phone, "password", Json.str(r.body, "send_pin_by"));
        return Json.ok();
    }

    /** The app sends the code it was given for a forgotten password in "pwd". */
    private Map<String, Object> verifyPassword(ApiServer.Req r) {
        User u = byLogin(Json.str(r.body, "login_id"));
        if (u == null) {
            return Json.error(ERR_UNREGISTERED, "unregistered number");
        }
        String code = Json.str(r.body, "pwd");
        if (u.passwordCode == null || !u.passwordCode.equals(code)) {
            return Json.error(ERR_BAD_CODE, "invalid validation code");
        }
        u.passwordCode = null;
        return accountAnswer(u, newDevice(u, r.body));
    }

    private Map<String, Object> signOut(ApiServer.Req r) {
        r.user.devices.remove(r.device.id);
        sessions.remove(r.device.secureKey);
        sessionUsers.remove(r.device.secureKey);
        return Json.ok();
    }

    private Map<String, Object> setDeviceInfo(ApiServer.Req r) {
        for (String k : new String[] {"cloud_secure_key", "cloud_secure_key_error", "device_id"}) {
            if (r.body.get(k) != null) {
                r.device.info.put(k, r.body.get(k));
            }
        }
        ApiServer.log("device of user " + r.user.id + " has cloud_secure_key " + r.device.info.get("cloud_secure_key"));
        return Json.ok();
    }

    /** The app reports foreground or background; the answer names the push events it has not fetched yet. */
    private Map<String, Object> appStatus(ApiServer.Req r) {
        r.device.appStatus = Json.str(r.body, "status");
        if (Json.str(r.body, "cloud_secure_key") != null) {
            r.device.info.put("cloud_secure_key", Json.str(r.body, "cloud_secure_key"));
        }
        Map<String, Object> m = Json.ok();
        if (!r.user.pendingEvents.isEmpty()) {
            m.put("pending_events", String.join(",", r.user.pendingEvents));
            m.put("mid", api.messages.lastMessageId(r.user));
        }
        return m;
    }

    // ---- profile ----

    private Map<String, Object> getProfile(ApiServer.Req r) {
        User u = r.user;
        u.pendingEvents.remove("6");
        Map<String, Object> m = Json.ok();
        m.putAll(u.profile);
        m.remove("pwd");
        m.remove("date_of_birth");
        m.remove("dob_format");
        m.remove("state_id");
        m.put("state_id", (int) Json.lng(u.profile, "state_id", 0));
        m.put("date_of_birth", birthDate(u));
        m.put("user_id", u.id);
        m.put("login_id", u.phone);
        m.putIfAbsent("screen_name", u.phone);
        m.put("primary_contact", u.profile.containsKey("primary_contact") ? u.profile.get("primary_contact") : u.phone);
        m.put("country_code", u.countryCode);
        m.put("is_profile_pic_set", u.picUrl != null);
        if (u.picUrl != null) {
            m.put("profile_pic_uri", u.picUrl);
            m.put("thumbnail_profile_pic_uri", u.picUrl);
        }
        m.put("custom_settings", u.customSettings);
        m.put("fb_post_enabled", Json.bool(u.settings, "fb_post_enabled"));
        m.put("tw_post_enabled", Json.bool(u.settings, "tw_post_enabled"));
        m.put("voicemail_verified", u.profile.get("voicemail") != null);
        m.put("user_contacts", userContacts(u));
        m.put("vsms_limits", u.vsmsLimits());
        api.billing.greetings(u, m);
        return m;
    }

    /** The stored birth date (as sent with its dob_format) as the calendar fields the app reads. */
    private Map<String, Object> birthDate(User u) {
        String dob = Json.str(u.profile, "date_of_birth");
        if (dob == null || dob.isEmpty()) {
            return null;
        }
        String format = Json.str(u.profile, "dob_format");
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(format == null ? "MM-dd-yyyy" : format).parse(dob));
            return Json.map("year", c.get(Calendar.YEAR), "month", c.get(Calendar.MONTH), "dayOfMonth",
                    c.get(Calendar.DAY_OF_MONTH), "hourOfDay", 0, "minute", 0, "second", 0);
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    private Map<String, Object> updateProfile(ApiServer.Req r) {
        User u = r.user;
        String pwd = Json.str(r.body, "pwd");
        if (pwd != null && !pwd.isEmpty()) {
            u.password = pwd;
        }
        for (String k : new String[] {"screen_name", "email", "gender", "date_of_birth", "dob_format", "city", "state",
                "state_id", "address", "street_address", "zip_code", "primary_contact", "voicemail"}) {
            if (r.body.get(k) != null) {
                u.profile.put(k, r.body.get(k));
            }
        }
        if (Json.str(r.body, "country_code") != null) {
            u.countryCode = Json.str(r.body, "country_code");
        }
        if (Json.bool(r.body, "delete_pic")) {
            u.picUrl = null;
        }
        api.contacts.announce(u);
        return Json.ok();
    }

    private Map<String, Object> uploadPicture(ApiServer.Req r) {
        if (r.files.isEmpty()) {
            return Json.error(2, "no picture was sent");
        }
        r.user.picUrl = api.media.url(r.files.get(r.files.size() - 1));
        api.contacts.announce(r.user);
        return Json.map("status", "ok", "profile_pic_uri", r.user.picUrl);
    }

    // ---- settings ----

    private Map<String, Object> fetchSettings(ApiServer.Req r) {
        User u = r.user;
        u.pendingEvents.remove("11");
        Map<String, Object> m = Json.ok();
        m.put("iv_user_id", u.id);
        m.put("country_isd", String.valueOf(Directory.isd(u.phone)));
        m.put("phone_len", Directory.phoneLength(u.phone));
        m.put("vsms_allowed", true);
        m.put("iv_support_contact_ids", supportContacts());
        for (String k : new String[] {"send_email_for_iv", "send_email_for_vb", "send_email_for_vsms", "send_sms_for_iv",
                "send_sms_for_vb", "send_sms_for_vsms", "fb_post_enabled", "tw_post_enabled"}) {
            m.put(k, Json.bool(u.settings, k));
        }
        m.put("usr_manual_trans", Json.bool(u.settings, "usr_manual_trans"));
        m.put("country_manual_trans", Json.bool(u.settings, "country_manual_trans"));
        m.put("custom_settings", u.customSettings);
        m.put("last_fetched_msg_id", api.messages.lastMessageId(u));
        m.put("last_fetched_msg_activity_id", api.messages.lastActivityId(u));
        m.put("last_fetched_contact_trno", u.contactTrno);
        m.put("obd_timegap_sec", 30);
        m.put("ring_expiry_min", 2);
        m.put("ussd_ph", Json.write(Json.map("google_inapp_billing_allowed", true)));
        Map<String, Object> ott = new LinkedHashMap<>();
        for (Map<String, Object> c : userContacts(u)) {
            // ReachMe packs over data (OTT) are sold for numbers outside India; Indian numbers use carrier forwarding.
            ott.put(String.valueOf(c.get("contact_id")), !"091".equals(Directory.countryCode(String.valueOf(c.get("contact_id")))));
        }
        m.put("ott_support", ott);
        m.put("voicemails_info", api.billing.voicemailsInfo(u));
        api.push.describe(u, m);
        return m;
    }

    private Map<String, Object> updateSettings(ApiServer.Req r) {
        User u = r.user;
        for (Map.Entry<String, Object> e : r.body.entrySet()) {
            if (e.getValue() instanceof Boolean) {
                u.settings.put(e.getKey(), e.getValue());
            }
        }
        if (r.body.get("custom_settings") != null) {
            u.customSettings = Json.str(r.body, "custom_settings");
        }
        return Json.ok();
    }

    // ---- linked numbers ----

    /** The account's verified numbers: the login number first (primary unless another was made primary). */
    List<Map<String, Object>> userContacts(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        boolean otherPrimary = false;
        for (Map<String, Object> c : u.linked) {
            otherPrimary |= "v".equals(c.get("status")) && Json.bool(c, "is_primary");
        }
        out.add(Json.map("contact_id", u.phone, "contact_type", "p", "country_code", u.countryCode, "status", "v",
                "is_primary", !otherPrimary, "is_virtual", false));
        for (Map<String, Object> c : u.linked) {
            if ("v".equals(c.get("status"))) {
                out.add(c);
            }
        }
        return out;
    }

    private Map<String, Object> manageUserContact(ApiServer.Req r) {
        User u = r.user;
        String type = Json.str(r.body, "contact_type") == null ? "p" : Json.str(r.body, "contact_type");
        String contact = Json.str(r.body, "contact");
        String id = "e".equals(type) ? contact : digits(contact);
        String op = String.valueOf(Json.str(r.body, "operation"));
        if (id == null || id.isEmpty()) {
            return Json.error(2, "no contact given");
        }
        Map<String, Object> entry = null;
        for (Map<String, Object> c : u.linked) {
            if (id.equals(c.get("contact_id"))) {
                entry = c;
            }
        }
        switch (op) {
            case "a":
            case "r": {
                User owner = "p".equals(type) ? byNumber(id) : byLogin(id);
                if (owner != null && owner != u) {
                    return linkedElsewhere(owner);
                }
                if (entry == null) {
                    entry = Json.map("contact_id", id, "contact_type", type, "status", "nv", "is_primary", false,
                            "is_virtual", false);
                    entry.put("country_code", Json.str(r.body, "country_code"));
                    u.linked.add(entry);
                }
                if (!"v".equals(entry.get("status"))) {
                    u.linkCodes.put(id, newCode(id, "link to user " + u.id, Json.str(r.body, "send_pin_by")));
                }
                break;
            }
            case "v": {
                String code = Json.str(r.body, "validation_code");
                if (entry == null || code == null || !code.equals(u.linkCodes.get(id))) {
                    return Json.error(ERR_BAD_CODE, "invalid validation code");
                }
                u.linkCodes.remove(id);
                entry.put("status", "v");
                api.contacts.announce(u);
                break;
            }
            case "d":
                if (entry == null) {
                    return Json.error(2, "not a linked number");
                }
                u.linked.remove(entry);
                u.linkCodes.remove(id);
                api.billing.forget(id);
                break;
            case "u":
                if (!id.equals(u.phone) && (entry == null || !"v".equals(entry.get("status")))) {
                    return Json.error(2, "not a verified linked number");
                }
                if (Json.bool(r.body, "set_as_primary")) {
                    for (Map<String, Object> c : u.linked) {
                        c.put("is_primary", c == entry);
                    }
                }
                break;
            default:
                return Json.error(2, "unknown operation " + op);
        }
        Map<String, Object> m = Json.map("status", "ok", "type", type, "contact", id, "user_contacts", userContacts(u));
        if ("u".equals(op)) {
            m.put("user_secure_key", r.device.secureKey);
        }
        return m;
    }
}
