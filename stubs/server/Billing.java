// Stand-in for the app's server (not the real service): paid services of the loopback replacement server —
// voicemail and missed-call settings per number, greetings, credits, call rates, bundles and virtual numbers.
// Every purchase stays unpaid: no store receipt can be verified here, so no purchase ever succeeds and no
// credit, bundle or number is ever granted.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Billing {

    static final int ERR_NOT_VERIFIED = 97;
    static final int ERR_NO_CREDITS = 103;
    static final int ERR_NUMBER_TAKEN = 9002;
    static final int ERR_NUMBER_IN_USE = 9004;
    static final int ERR_NUMBER_HELD = 9005;
    private static final int LOCK_MINUTES = 15;

    /** The catalogue: credit packs (product id, credits, price in USD) and bundles (id, name, price in credits, days). */
    private static final long[][] CREDIT_PACKS = {{1, 100, 99}, {2, 500, 399}, {3, 1200, 899}};
    private static final Object[][] BUNDLES = {{1, "Voicemail month", 300, 30}, {2, "Roaming week", 200, 7}};
    private static final int VN_PLAN = 1;

    private final ApiServer api;
    /** Voicemail / missed-call forwarding per number: enabled, mode ("H" home, "I" roaming, "vm"), action. */
    private final Map<String, Map<String, Object>> forwarding = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> transactions = new LinkedHashMap<>();
    /** Greetings per user: "greeting_welcome" and "greeting_name" as {"uri", "media_format"} JSON. */
    private final Map<Long, Map<String, Object>> greetings = new LinkedHashMap<>();
    /** Purchase attempts per user (all unpaid) and virtual-number locks by number. */
    private final Map<Long, List<Map<String, Object>>> attempts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> locks = new LinkedHashMap<>();
    /** Scheduled "buy later" reminders per user, one per number. */
    private final Map<Long, List<Map<String, Object>>> schedules = new LinkedHashMap<>();
    private long nextTx = 1;
    private long nextPurchase = 1;

    Billing(ApiServer api) {
        this.api = api;
        api.signed("voicemail_setting", this::voicemailSetting);
        api.signed("call_forward_status", this::forwardStatus);
        api.signed("set_greetings", this::setGreetings);
        api.signed("rm_call_summ", r -> Json.map("status", "ok", "phone_number", Json.str(r.body, "phone"), "summary",
                api.messages.callSummary(r.user, Json.str(r.body, "phone"))));
        api.signed("init_test_call", r -> Json.error(3, "no phone network to place a test call"));
        api.signed("fetch_call_rate", this::callRate);
        api.signed("fetch_obd_call_debit_policies", r -> {
            List<Object> list = new ArrayList<>();
            list.add(rate(r.user.phone, r.user.phone));
            return Json.map("status", "ok", "obd_debit_policies", list);
        });
        // The SIP account and the VoIP host, on loopback like the broker.
        api.signed("fetch_voip_settings", r -> Json.map("status", "ok", "user_info", Json.map("user_id", String.valueOf(r.user.id),
                "pwd", r.user.sipPassword), "voip_info", Json.map("ip", "127.0.0.1", "port", "5060")));
        api.signed("validate_coupon", r -> Json.error(2, "unknown coupon"));
        api.signed("fetch_purchase_products", this::products);
        api.signed("init_purchase", this::initPurchase);
        api.signed("purchase_credits", r -> unpaid(r, pack(r.body.get("product_id")) != null ? sku(pack(r.body.get("product_id"))) : "credits"));
        api.signed("vn_sub", r -> unpaid(r, "virtual number " + Json.str(r.body, "virtual_num")));
        api.signed("fetch_purchase_history", this::history);
        api.signed("fetch_opr_bundles", this::bundles);
        api.signed("opr_bundle_purchase", this::buyBundle);
        api.signed("opr_bundle_status", this::bundleStatus);
        api.signed("opr_bundle_update", this::bundleUpdate);
        api.signed("vn_sub_plan_list", this::plans);
        api.signed("vn_pool_list", this::pool);
        api.signed("lock_vn", this::lock);
    }

    // ---- voicemail and missed-call settings per number ----

    private Map<String, Object> setting(String number) {
        return forwarding.computeIfAbsent(Accounts.digits(number), k -> Json.map("phone_num", k, "enabled", false, "mode", "vm",
                "action", "disabled"));
    }

    void forget(String number) {
        forwarding.remove(Accounts.digits(number));
    }

    /** The voicemail state of each of the user's numbers, as the settings and sign-in answers carry it. */
    List<Map<String, Object>> voicemailsInfo(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : api.accounts.userContacts(u)) {
            String number = String.valueOf(c.get("contact_id"));
            Map<String, Object> s = setting(number);
            int[] counts = api.messages.voicemailCounts(u, number);
            out.add(Json.map("phone", number, "enabled", s.get("enabled"), "status", Json.bool(s, "enabled") ? "active" : "inactive",
                    "carrier_country_code", Directory.countryCode(number), "mca_cnt", counts[0], "avs_cnt", counts[1],
                    "new_msg_cnt", counts[2], "old_msg_cnt", counts[1] - counts[2], "country_voicemail_support", true,
                    "real_mca_cnt", counts[0], "real_avs_cnt", counts[1], "network_id", "", "vsms_node_id", 0));
            // The login number's carrier is the SIM operator its device reported.
            Map<String, Object> carrier = number.equals(u.phone) ? api.directory.carrierOf(u) : null;
            if (carrier != null) {
                out.get(out.size() - 1).putAll(Json.map("network_id", carrier.get("network_id"), "vsms_node_id",
                        carrier.get("vsms_node_id"), "ussd_string", carrier.get("ussd_string")));
            }
        }
        return out;
    }

    private Map<String, Object> voicemailSetting(ApiServer.Req r) {
        String number = Accounts.digits(Json.str(r.body, "phone_num"));
        if (!r.user.owns(number)) {
            return Json.error(2, "not a number of this account");
        }
        String action = String.valueOf(Json.str(r.body, "action")).toLowerCase();
        Map<String, Object> s = setting(number);
        boolean enable = "enable".equals(action) || ("switch".equals(action) && !Json.bool(s, "enabled"));
        s.put("enabled", enable);
        s.put("action", enable ? "enabled" : "disabled");
        if (Json.str(r.body, "mode") != null) {
            s.put("mode", Json.str(r.body, "mode"));
        }
        Map<String, Object> tx = new LinkedHashMap<>(s);
        tx.put("tx_id", nextTx++);
        tx.put("call_forward_status", enable ? "enabled" : "disabled");
        transactions.put(Json.lng(tx, "tx_id", 0), tx);
        Map<String, Object> m = Json.ok();
        m.putAll(tx);
        m.put("async", Json.bool(r.body, "async"));
        // An async change is reported as pending here and as done when its status is asked for.
        m.put("pending", Json.bool(r.body, "async"));
        return m;
    }

    private Map<String, Object> forwardStatus(ApiServer.Req r) {
        r.user.pendingEvents.remove("22");
        List<Map<String, Object>> updates = new ArrayList<>();
        for (Object o : Json.list(r.body, "tx_ids")) {
            Map<String, Object> tx = transactions.get(Json.asLong(o, -1));
            if (tx != null && r.user.owns(String.valueOf(tx.get("phone_num")))) {
                Map<String, Object> u = new LinkedHashMap<>(tx);
                u.put("status", "ok");
                u.put("pending", false);
                updates.add(u);
            }
        }
        return Json.map("status", "ok", "updates", updates);
    }

    private Map<String, Object> setGreetings(ApiServer.Req r) {
        Map<String, Object> g = greetings.computeIfAbsent(r.user.id, k -> new LinkedHashMap<>());
        // A request that uploads a greeting sets it; one without files deletes the greetings it names.
        if (r.files.isEmpty() && Json.bool(r.body, "delete_gr")) {
            g.remove("greeting_welcome");
        }
        if (r.files.isEmpty() && Json.bool(r.body, "delete_nm")) {
            g.remove("greeting_name");
        }
        for (Media.Upload f : r.files) {
            // The app reads each greeting as JSON: its URL and its audio format (opus for .iv files).
            String format = Json.str(r.body, "media_format") != null ? Json.str(r.body, "media_format")
                    : f.name.endsWith(".iv") || f.name.endsWith(".opus") ? "opus" : "wav";
            g.put(f.name.contains("name") ? "greeting_name" : "greeting_welcome",
                    Json.write(Json.map("uri", api.media.url(f), "media_format", format)));
        }
        ApiServer.log("greetings of user " + r.user.id + ": " + g.keySet());
        Map<String, Object> m = Json.ok();
        m.putAll(g);
        return m;
    }

    void greetings(User u, Map<String, Object> into) {
        into.putAll(greetings.getOrDefault(u.id, new LinkedHashMap<>()));
    }

    // ---- rates ----

    /** Credits per pulse: calls within the caller's country cost 1 credit a minute, calls abroad 5. */
    private static Map<String, Object> rate(String from, String to) {
        String fromRegion = Directory.region(from);
        String toRegion = Directory.region(to);
        int debits = fromRegion != null && fromRegion.equals(toRegion) ? 1 : 5;
        return Json.map("country_iso2", toRegion, "debits", debits, "pulse", 60, "r_pulse", 60, "range", "all",
                "is_to_number_virtual", false);
    }

    private Map<String, Object> callRate(ApiServer.Req r) {
        String from = Json.str(r.body, "from_phone_no") == null ? r.user.phone : Json.str(r.body, "from_phone_no");
        String to = Json.str(r.body, "to_phone_no");
        if (Directory.region(to) == null) {
            return Json.error(2, "not a callable number");
        }
        return Json.map("status", "ok", "debit_policy", rate(from, to));
    }

    // ---- credits and purchases ----

    private Map<String, Object> products(ApiServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (long[] p : CREDIT_PACKS) {
            out.add(product(p, Json.str(r.body, "country_code")));
        }
        return Json.map("status", "ok", "product_list", out);
    }

    private static Map<String, Object> product(long[] p, String countryCode) {
        return Json.map("product_id", p[0], "product_name", sku(p), "product_desc", p[1] + " credits for calls and messages",
                "country_code", countryCode, "credits", p[1], "price", p[2] / 100.0, "price_currency", "USD");
    }

    /** The store SKU of a credit pack: the app buys it under this name and lists only such names in its history. */
    private static String sku(long[] pack) {
        return "instavoice_credits_" + pack[1];
    }

    /** The credit pack named by a product id (number) or SKU, or null. */
    private static long[] pack(Object product) {
        for (long[] p : CREDIT_PACKS) {
            if (String.valueOf(p[0]).equals(String.valueOf(product)) || sku(p).equals(String.valueOf(product))) {
                return p;
            }
        }
        return null;
    }

    private Map<String, Object> record(User u, String what, Map<String, Object> body) {
        Map<String, Object> a = Json.map("purchase_id", nextPurchase++, "what", what, "product_id", body.get("product_id"),
                "purchase_source", body.get("purchase_source"), "purchase_dt", System.currentTimeMillis(), "status", "unpaid");
        attempts.computeIfAbsent(u.id, k -> new ArrayList<>()).add(a);
        return a;
    }

    private Map<String, Object> initPurchase(ApiServer.Req r) {
        long[] p = pack(r.body.get("product_id"));
        record(r.user, p != null ? sku(p) : String.valueOf(Json.str(r.body, "product_type")), r.body);
        return Json.ok();
    }

    /** A store receipt arrived: it cannot be verified here, so the purchase stays unpaid. */
    private Map<String, Object> unpaid(ApiServer.Req r, String what) {
        Map<String, Object> a = record(r.user, what, r.body);
        ApiServer.log("purchase " + a.get("purchase_id") + " of " + what + " by user " + r.user.id + " stays unpaid");
        return Json.error(ERR_NOT_VERIFIED, "the purchase could not be verified");
    }

    private Map<String, Object> history(ApiServer.Req r) {
        long after = Json.lng(r.body, "after_purchase_id", 0);
        List<Map<String, Object>> out = new ArrayList<>();
        long last = after;
        for (Map<String, Object> a : attempts.getOrDefault(r.user.id, new ArrayList<>())) {
            long id = Json.lng(a, "purchase_id", 0);
            if (id > after) {
                out.add(Json.map("purchase_id", id, "iv_user_id", r.user.id, "product_name", a.get("what"), "credits", 0,
                        "pre_credits", r.user.credits, "purchase_dt", a.get("purchase_dt"), "purchase_source", a.get("purchase_source"),
                        "status", a.get("status"), "type", "credits"));
                long[] p = pack(a.get("what"));
                if (p != null) {
                    out.get(out.size() - 1).putAll(Json.map("product_id", p[0], "price", p[2] / 100.0, "price_currency", "USD"));
                }
                last = id;
            }
        }
        return Json.map("status", "ok", "purchase_list", out, "vn_purchase_list", new ArrayList<>(), "last_purchase_id", last,
                "last_vn_purchase_id", 0);
    }

    // ---- bundles ----

    /** A bundle costs credits; its price is that of the smallest credit pack covering them, which the app buys in the store. */
    private Map<String, Object> bundle(Object[] b, String number) {
        long[] pack = CREDIT_PACKS[CREDIT_PACKS.length - 1];
        for (int i = CREDIT_PACKS.length - 1; i >= 0; i--) {
            pack = CREDIT_PACKS[i][1] >= (Integer) b[2] ? CREDIT_PACKS[i] : pack;
        }
        return Json.map("bundle_id", b[0], "bundle_name", b[1], "bundle_desc", b[1] + " for +" + number, "price", pack[2] / 100.0,
                "currency", "USD", "currency_sym", "$", "validity", b[3], "validity_type", "days", "is_expiring", true,
                "purchase_required", true, "purchase_type", "credits", "renewals_allowed", 12, "renew_cnt", 0,
                "credit_info", product(pack, Directory.countryCode(number)),
                "country_code", Directory.countryCode(number), "msisdn", number, "status", "available", "purchased", false);
    }

    /** A bundle's benefits, as its details screen asks for them (fetch_benefits): what it gives and its terms. */
    private static Map<String, Object> benefits(Object[] b) {
        List<Object> list = new ArrayList<>();
        list.add(Json.map("title", "Voicemail and missed-call alerts", "val_type", "b", "val_bool", true));
        list.add(Json.map("title", "Validity in days", "val_type", "i", "val_int", b[3]));
        list.add(Json.map("title", "Price in credits", "val_type", "i", "val_int", b[2]));
        List<Object> tnc = new ArrayList<>();
        tnc.add("The pack is paid with " + b[2] + " credits and lasts " + b[3] + " days.");
        return Json.map("desc", b[1] + ": voicemail and missed calls of your number for " + b[3] + " days.",
                "benefit_title", "What you get", "benefits", list, "tnc_title", "Terms", "tnc", tnc);
    }

    private Map<String, Object> bundles(ApiServer.Req r) {
        String number = Json.str(r.body, "phone_num") == null ? r.user.phone : Accounts.digits(Json.str(r.body, "phone_num"));
        long only = Json.lng(r.body, "bundle_id", -1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object[] b : BUNDLES) {
            if (only < 0 || only == ((Integer) b[0])) {
                out.add(bundle(b, number));
                if (Json.bool(r.body, "fetch_benefits")) {
                    out.get(out.size() - 1).put("benefit_json", benefits(b));
                }
            }
        }
        return Json.map("status", "ok", "bundles", out, "purchase_data", new ArrayList<>());
    }

    /** Bundles are paid with credits; credits are only had by purchase, and no purchase is ever paid. */
    private Map<String, Object> buyBundle(ApiServer.Req r) {
        long id = Json.lng(r.body, "bundle_id", -1);
        for (Object[] b : BUNDLES) {
            if (id == ((Integer) b[0])) {
                Map<String, Object> a = record(r.user, "bundle " + b[1], r.body);
                a.put("tx_id", a.get("purchase_id"));
                a.put("phone_num", Json.str(r.body, "phone_num"));
                a.put("bundle_id", id);
                if (r.user.credits < ((Integer) b[2])) {
                    a.put("status", "failed");
                    return Json.error(ERR_NO_CREDITS, "not enough credits for " + b[1]);
                }
            }
        }
        return Json.error(2, "no such bundle");
    }

    private Map<String, Object> bundleStatus(ApiServer.Req r) {
        r.user.pendingEvents.remove("24");
        List<Map<String, Object>> out = new ArrayList<>();
        java.util.Set<Long> wanted = new java.util.HashSet<>();
        for (Object o : Json.list(r.body, "tx_ids")) {
            wanted.add(Json.asLong(o, -1));
        }
        for (Map<String, Object> a : attempts.getOrDefault(r.user.id, new ArrayList<>())) {
            if (a.get("tx_id") != null && (wanted.isEmpty() || wanted.contains(Json.asLong(a.get("tx_id"), -1)))) {
                out.add(Json.map("tx_id", a.get("tx_id"), "bundle_id", a.get("bundle_id"), "req_type", "purchase", "status",
                        a.get("status"), "purchase_id", a.get("purchase_id"), "phone_num", a.get("phone_num"),
                        "error_code", ERR_NO_CREDITS, "error_desc", "not enough credits"));
            }
        }
        // The user's schedules still to come; the app reminds the user of the first.
        List<Map<String, Object>> due = schedules.getOrDefault(r.user.id, new ArrayList<>());
        due.removeIf(s -> Json.lng(s, "schedule_millis", 0) <= System.currentTimeMillis());
        return Json.map("status", "ok", "purchase_requests", out, "purchase_data", new ArrayList<>(), "schedules", due);
    }

    /**
     * A pack is bought later (BUY_SCHDL): the number's reminder is set, replacing an earlier one, for a time
     * still to come. Activating a pack (ACT_BUNDLE) or scheduling its activation needs a bought pack, and
     * no pack is ever bought here.
     */
    private Map<String, Object> bundleUpdate(ApiServer.Req r) {
        String action = String.valueOf(Json.str(r.body, "action"));
        String number = Json.str(r.body, "phone_num") == null ? r.user.phone : Accounts.digits(Json.str(r.body, "phone_num"));
        if (!"BUY_SCHDL".equalsIgnoreCase(action)) {
            return Json.error(2, "no purchased bundle " + Json.str(r.body, "bundle_id"));
        }
        long when = Json.lng(r.body, "schedule_time", 0);
        if (!r.user.owns(number) || when <= System.currentTimeMillis()) {
            return Json.error(2, "no such number or time to schedule");
        }
        List<Map<String, Object>> mine = schedules.computeIfAbsent(r.user.id, k -> new ArrayList<>());
        mine.removeIf(s -> number.equals(s.get("phone_num")));
        mine.add(Json.map("schedule_id", nextPurchase++, "schedule_type", action.toUpperCase(), "schedule_millis", when,
                "on_schedule", true, "purchase_id", Json.lng(r.body, "purchase_id", -1), "phone_num", number));
        ApiServer.log("pack purchase of +" + number + " scheduled by user " + r.user.id + " for " + new java.util.Date(when));
        return Json.map("status", "ok", "action", action, "phone_num", Json.str(r.body, "phone_num"));
    }

    // ---- virtual numbers ----

    private Map<String, Object> plans(ApiServer.Req r) {
        String region = Directory.region(r.user.phone);
        int isd = Directory.isd(r.user.phone);
        List<Object> plans = new ArrayList<>();
        plans.add(Json.map("vn_sub_plan_id", VN_PLAN, "plan_title", "Monthly number", "plan_desc", "A second number for calls and voicemail",
                "plan_price", 4.99, "price_currency", "USD", "bucket_size", 10, "lock_minutes", LOCK_MINUTES, "billing_period", "P1M"));
        List<Object> countries = new ArrayList<>();
        // The country in the form the user's app named it at sign-up (its own code, e.g. "091" or "som").
        String countryCode = r.user.countryCode != null ? r.user.countryCode : String.format("%03d", isd);
        countries.add(Json.map("country_code", countryCode, "country_iso", region, "isdCode", isd,
                "countryName", region == null ? null : new java.util.Locale("", region).getDisplayCountry(java.util.Locale.ENGLISH),
                "sub_plan_list", plans));
        return Json.map("status", "ok", "numbers_in_trial", 0, "sub_list", countries);
    }

    /** Free numbers of the caller's country: derived from the country's example mobile number, less locked ones. */
    private Map<String, Object> pool(ApiServer.Req r) {
        int size = (int) Math.max(1, Math.min(50, Json.lng(r.body, "bucket_size", 10)));
        String region = Directory.region(r.user.phone);
        com.google.i18n.phonenumbers.PhoneNumberUtil util = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
        com.google.i18n.phonenumbers.Phonenumber.PhoneNumber example = region == null ? null
                : util.getExampleNumberForType(region, com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.MOBILE);
        List<Map<String, Object>> out = new ArrayList<>();
        for (long i = 0; example != null && out.size() < size && i < size * 2L; i++) {
            String number = example.getCountryCode() + String.valueOf(example.getNationalNumber() + i);
            long now = System.currentTimeMillis();
            Map<String, Object> lock = locks.get(number);
            boolean taken = api.accounts.byNumber(number) != null
                    || (lock != null && Json.lng(lock, "until", 0) > now && Json.lng(lock, "user", 0) != r.user.id);
            if (!taken) {
                out.add(Json.map("phone_num", number, "formattedNumber", "+" + number, "pool_id", 1, "vn_sub_plan_id", VN_PLAN,
                        "bucket_size", size));
            }
        }
        return Json.map("status", "ok", "vn_list", out, "vn_sub_plan_id", VN_PLAN);
    }

    private Map<String, Object> lock(ApiServer.Req r) {
        String number = Accounts.digits(Json.str(r.body, "virtual_num"));
        if (number.isEmpty() && Json.bool(r.body, "pre")) {
            // A pre-lock names no number: the first free one of the pool is locked.
            List<Map<String, Object>> free = Json.maps(pool(r), "vn_list");
            number = free.isEmpty() ? "" : String.valueOf(free.get(0).get("phone_num"));
        }
        long now = System.currentTimeMillis();
        Map<String, Object> lock = locks.get(number);
        if (number.isEmpty()) {
            return Json.error(ERR_NUMBER_TAKEN, "the number is not available");
        }
        if (api.accounts.byNumber(number) != null) {
            return Json.error(ERR_NUMBER_IN_USE, "the number is in use");
        }
        if (lock != null && Json.lng(lock, "until", 0) > now && Json.lng(lock, "user", 0) != r.user.id) {
            return Json.error(ERR_NUMBER_HELD, "the number is held by another user");
        }
        long until = now + LOCK_MINUTES * 60000L;
        locks.put(number, Json.map("user", r.user.id, "until", until));
        List<Object> skus = new ArrayList<>();
        skus.add(Json.map("product_id", "vn_monthly", "product_title", "Monthly number", "product_desc", "+" + number, "price", 4.99,
                "price_currency", "USD", "billing_period", "P1M", "sub_id", VN_PLAN, "trial_days", 0, "grace_days", 0,
                "cool_off_days", 0));
        return Json.map("status", "ok", "vn_sub_plan_id", VN_PLAN, "vn_status", "locked", "virtual_num", number, "lock_expiry", until,
                "lock_minutes", LOCK_MINUTES, "vn_pool_id", 1, "price_currency", "USD", "iv_user_id", r.user.id, "vn_list", skus);
    }
}
