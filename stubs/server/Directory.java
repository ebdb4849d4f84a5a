// Stand-in for the app's server (not the real service): countries, states and carriers of the loopback
// replacement server, and the text files the app loads from the server's base URL (/vobolo/lingua.txt).
package server;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class Directory {

    private static final PhoneNumberUtil PHONES = PhoneNumberUtil.getInstance();

    /** States by country code ("001", "091"): ISO 3166-2 code and name. */
    private static final Map<String, String> STATES = new LinkedHashMap<>();

    static {
        STATES.put("001", "AL:Alabama,AK:Alaska,AZ:Arizona,AR:Arkansas,CA:California,CO:Colorado,CT:Connecticut,DE:Delaware,"
                + "DC:District of Columbia,FL:Florida,GA:Georgia,HI:Hawaii,ID:Idaho,IL:Illinois,IN:Indiana,IA:Iowa,KS:Kansas,"
                + "KY:Kentucky,LA:Louisiana,ME:Maine,MD:Maryland,MA:Massachusetts,MI:Michigan,MN:Minnesota,MS:Mississippi,"
                + "MO:Missouri,MT:Montana,NE:Nebraska,NV:Nevada,NH:New Hampshire,NJ:New Jersey,NM:New Mexico,NY:New York,"
                + "NC:North Carolina,ND:North Dakota,OH:Ohio,OK:Oklahoma,OR:Oregon,PA:Pennsylvania,RI:Rhode Island,"
                + "SC:South Carolina,SD:South Dakota,TN:Tennessee,TX:Texas,UT:Utah,VT:Vermont,VA:Virginia,WA:Washington,"
                + "WV:West Virginia,WI:Wisconsin,WY:Wyoming");
        STATES.put("091", "AP:Andhra Pradesh,AR:Arunachal Pradesh,AS:Assam,BR:Bihar,CT:Chhattisgarh,GA:Goa,GJ:Gujarat,"
                + "HR:Haryana,HP:Himachal Pradesh,JH:Jharkhand,KA:Karnataka,KL:Kerala,MP:Madhya Pradesh,MH:Maharashtra,"
                + "MN:Manipur,ML:Meghalaya,MZ:Mizoram,NL:Nagaland,OR:Odisha,PB:Punjab,RJ:Rajasthan,SK:Sikkim,TN:Tamil Nadu,"
                + "TG:Telangana,TR:Tripura,UP:Uttar Pradesh,UT:Uttarakhand,WB:West Bengal,DL:Delhi,JK:Jammu and Kashmir,"
                + "LA:Ladakh,PY:Puducherry,CH:Chandigarh");
    }

    /**
     * Phrases of the carriers' USSD answers, by locale: those that tell the code worked (call
     * forwarding set or erased), and those that tell it was erased.
     */
    private static final String[] ERASURE = {"erasure successful", "Erasure successful", "erased", "deactivated", "cancelled", "disabled"};
    private static final String[] SUCCESS = {"successful", " activated", "deactivated", "registered", "erased", "forwarded", "enabled"};

    /** The answer for a country whose carriers no SIM has shown yet. */
    static final int ERR_NO_CARRIERS = 20;

    private final ApiServer api;
    /** Carriers seen on the users' SIMs, by country code, then by MCC+MNC. */
    private final Map<String, Map<String, Map<String, Object>>> carriers = new TreeMap<>();
    private long carrierTrno;

    Directory(ApiServer api) {
        this.api = api;
        api.open("list_countries", r -> Json.map("status", "ok", "country_list", countries()));
        api.open("list_states", this::states);
        api.open("States", this::states);
        api.open("list_carriers", this::listCarriers);
    }

    // ---- numbers ----

    private static Phonenumber.PhoneNumber parse(String digits) {
        try {
            return PHONES.parse("+" + Accounts.digits(digits), "ZZ");
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The calling code of an international number (digits), or 0. */
    static int isd(String digits) {
        Phonenumber.PhoneNumber n = parse(digits);
        return n == null ? 0 : n.getCountryCode();
    }

    /** Length of the national number. */
    static int phoneLength(String digits) {
        Phonenumber.PhoneNumber n = parse(digits);
        return n == null ? Accounts.digits(digits).length() : String.valueOf(n.getNationalNumber()).length();
    }

    /** The app's country code form: the calling code in three digits ("091"). */
    static String countryCode(String digits) {
        return String.format("%03d", isd(digits));
    }

    /** The region of a number; a number no region claims falls back to its calling code's main region. */
    static String region(String digits) {
        Phonenumber.PhoneNumber n = parse(digits);
        if (n == null) {
            return null;
        }
        String region = PHONES.getRegionCodeForNumber(n);
        region = region != null ? region : PHONES.getRegionCodeForCountryCode(n.getCountryCode());
        return "ZZ".equals(region) ? null : region;
    }

    // ---- countries and states ----

    private static List<Map<String, Object>> countries() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String region : new java.util.TreeSet<>(PHONES.getSupportedRegions())) {
            int code = PHONES.getCountryCodeForRegion(region);
            Phonenumber.PhoneNumber example = PHONES.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.MOBILE);
            Map<String, Object> c = Json.map("country_code", String.format("%03d", code), "country_name",
                    new Locale("", region).getDisplayCountry(Locale.ENGLISH), "country_iso", region,
                    "country_isd_code", code);
            if (example != null) {
                int len = String.valueOf(example.getNationalNumber()).length();
                c.put("phone_num_len", len);
                c.put("min_phone_num_len", len);
            }
            out.add(c);
        }
        return out;
    }

    private Map<String, Object> states(ApiServer.Req r) {
        String country = Json.str(r.body, "country_code");
        if (country == null && Json.str(r.body, "country_iso") != null) {
            country = String.format("%03d", PHONES.getCountryCodeForRegion(Json.str(r.body, "country_iso").toUpperCase()));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        String table = country == null ? null : STATES.get(country);
        if (table != null) {
            for (String s : table.split(",")) {
                String[] p = s.split(":");
                list.add(Json.map("countryCode", country, "stateId", p[0], "stateName", p[1]));
            }
        }
        return Json.map("status", "ok", "state_list", list, "states", list);
    }

    // ---- carriers ----

    /** Keeps the SIM operator a device reported at sign-in, as a carrier of the user's country. */
    void learnCarrier(User u, Map<String, Object> body) {
        String mccmnc = Json.str(body, "sim_opr_mcc_mnc");
        if (mccmnc == null || mccmnc.isEmpty() || "na".equals(mccmnc)) {
            return;
        }
        String country = countryCode(u.phone);
        Map<String, Map<String, Object>> list = carriers.computeIfAbsent(country, k -> new LinkedHashMap<>());
        if (!list.containsKey(mccmnc)) {
            String name = Json.str(body, "sim_opr_nm") == null ? mccmnc : Json.str(body, "sim_opr_nm");
            list.put(mccmnc, Json.map("carrier_name", name, "network_name", name, "network_id", mccmnc, "mccmnc_list",
                    mccmnc, "country_code", country, "vsms_node_id", list.size() + 1, "display_order", list.size() + 1,
                    "ussd_string", Json.write(forwardingCodes(u.phone, name))));
            carrierTrno++;
        }
    }

    private Map<String, Object> listCarriers(ApiServer.Req r) {
        List<String> countries = new ArrayList<>();
        if (Json.str(r.body, "country_code") != null) {
            countries.add(Json.str(r.body, "country_code"));
        }
        for (Object o : Json.list(r.body, "country_list")) {
            countries.add(String.valueOf(o));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String c : countries) {
            Map<String, Map<String, Object>> known = carriers.get(c);
            if (known != null) {
                list.addAll(known.values());
            }
        }
        if (list.isEmpty() && countries.size() == 1) {
            return Json.error(ERR_NO_CARRIERS, "carrier list not available");
        }
        long since = Json.lng(r.body, "update_trno", -1);
        return Json.map("status", "ok", "changed", since != carrierTrno, "update_trno", carrierTrno, "country_list", list);
    }

    /** The carrier of the SIM that one of the user's devices reported, or null. */
    Map<String, Object> carrierOf(User u) {
        Map<String, Map<String, Object>> known = carriers.get(countryCode(u.phone));
        for (User.Device d : u.devices.values()) {
            Object mccmnc = d.info.get("sim_opr_mcc_mnc");
            if (known != null && mccmnc != null && known.containsKey(String.valueOf(mccmnc))) {
                return known.get(String.valueOf(mccmnc));
            }
        }
        return null;
    }

    /**
     * The GSM call-forwarding codes (3GPP TS 22.030) that send a number's calls to this server's
     * voicemail access number of the number's country: conditional (busy 67, no reply 61, not
     * reachable 62, all conditional 004), unconditional (21), and erasure of all (002); with the
     * line services the carrier supports (voicemail, home and international forwarding) and the
     * carrier's Twitter handle.
     */
    static Map<String, Object> forwardingCodes(String number, String carrierName) {
        String region = region(number);
        Phonenumber.PhoneNumber access = region == null ? null
                : PHONES.getExampleNumberForType(region, PhoneNumberUtil.PhoneNumberType.FIXED_LINE);
        String to = access == null ? Accounts.digits(number) : access.getCountryCode() + "" + access.getNationalNumber();
        Map<String, Object> codes = new LinkedHashMap<>();
        String[][] services = {{"all", "004"}, {"cnf", "004"}, {"uncf", "21"}, {"busy", "67"}, {"noreply", "61"}, {"off", "62"}};
        for (String[] sv : services) {
            codes.put("acti_" + sv[0], "**" + sv[1] + "*+" + to + "#");
            codes.put("deacti_" + sv[0], "##" + sv[1] + "#");
        }
        codes.put("deacti_both", "##002#");
        codes.put("is_hlr_callfwd_enabled", false);
        codes.put("cf_async", false);
        codes.put("rm_vm", true);
        codes.put("rm_home", true);
        codes.put("rm_intl", true);
        codes.put("tw_handle", "@" + carrierName.replaceAll("[^A-Za-z0-9]", ""));
        return codes;
    }

    // ---- text files ----

    /** Text served at a path under the base URL, or null. */
    String text(String path) {
        if ("/vobolo/lingua.txt".equals(path)) {
            Map<String, Object> byLocale = new LinkedHashMap<>();
            for (String locale : new String[] {"en", "en_US", "en_GB", "en_IN", Locale.getDefault().toString()}) {
                byLocale.put(locale, Json.map("erasure", ERASURE, "successfull", SUCCESS));
            }
            return Json.write(byLocale);
        }
        return null;
    }
}
