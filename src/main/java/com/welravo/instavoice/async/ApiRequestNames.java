/*
 * Keeps the integer codes that identify each server request type and translates between a code and
 * the service name sent to the server, in both directions. The static block fills codeByName once
 * when the class is loaded, mapping name to code, while codeToName maps code to name with a
 * switch. The two are not exact inverses: several codes share one name, so codeByName keeps only
 * the last code put for that name, and three codes have a name in the switch but no entry in the
 * map. RequestAsyncTask passes one of these constants, APP_STATUS, as the request code.
 */
package com.welravo.instavoice.async;

import java.util.HashMap;

public class ApiRequestNames {
    /**
     * Values are request codes, not a contiguous range: they run from 0 to 186 with gaps (6 is
     * unused, for example), and neighbouring declarations are not in numeric order. Every constant
     * here is also a case label in codeToName, so the compiler rejects two constants with the same
     * value; a new code must take an unused number and get a case there.
     */
    public static final int REGISTERUSER = 0;
    public static final int VERIFYUSER = 1;
    public static final int SIGNIN = 2;
    public static final int MSGSEND = 3;
    public static final int TEXTMSGSEND = 4;
    /**
     * Listed beside the other send codes but numbered 126, so the order of this list follows the
     * kind of request, not the number.
     */
    public static final int IMGMSGSEND = 126;
    public static final int MSGFETCH = 5;
    /**
     * Shares the service name fetch_msgs with MSGFETCH. codeToName returns that name for both,
     * while codeByName resolves fetch_msgs to MSGFETCH (5) because that put runs last.
     */
    public static final int MSGFETCH_R2 = 115;
    public static final int UPDATE_DINFO = 18;
    public static final int PHONEENQUIRE_EX = 7;
    public static final int UPDATEPROFILE = 8;
    public static final int UPDATE_PROFILE_R2 = 79;
    public static final int SENDPROFILEPIC = 9;
    public static final int FETCHSTATES = 10;
    public static final int FETCCOUNTRY = 11;
    public static final int FETCHCONTACTS = 12;
    public static final int UPDATECONTACTS = 13;
    public static final int IMECHANGEPWD = 14;
    public static final int GENERATEPWDIME = 146;
    public static final int FORGOT_PWD_NEW = 150;
    public static final int GENERATEVERICODE = 15;
    public static final int READMSG = 16;
    public static final int READ_MSG_R2 = 73;
    public static final int SIGNOUT = 17;
    public static final int FETCHSYSTEMINFO = 19;
    public static final int IMEVERIFYPWD = 20;
    public static final int DISCONNECTSESSION = 21;
    public static final int SETSTATUS = 22;
    public static final int FETCHPROFILE = 23;
    public static final int MSG_DELETE = 24;
    public static final int UPDATE_PROFILEPIC = 25;
    public static final int FETCHCELEBLIST = 26;
    public static final int FOLLOW_UNFOLLOW_user = 27;
    public static final int FOLLOW_UNFOLLOW_media = 28;
    public static final int FETCHFOLLOWING = 29;
    public static final int FETCHIVBOLOS = 30;
    public static final int FETCHFRIENDS = 57;
    public static final int MSGFORWARD = 58;
    public static final int FETCHSETTINGS = 59;
    public static final int MSGACTIVITIES = 60;
    public static final int UPDATESETTINGS = 61;
    public static final int BLOCKUSERS = 63;
    public static final int LISTSTATE = 68;
    public static final int MSGACTIVITIESEXT = 69;
    public static final int CREATE_GROUP = 124;
    public static final int FETCHBLOCKEDUSERS = 95;
    public static final int FETCH_GROUP_INFO = 130;
    public static final int FETCH_GROUP_UPDATES = 131;
    public static final int GETIVUSER = 98;
    public static final int GETIVUSERS = 116;
    /**
     * GETIVUSER (98), GETIVUSERS (116) and GETIVUSERS_R2 (163) all use the name enquire_iv_users;
     * the map ends with 116.
     */
    public static final int GETIVUSERS_R2 = 163;
    public static final int UPDATE_GROUP_INFO = 125;
    public static final int FETCH_VOBOLOS = 141;

    public static final int MANAGE_USER_CONTACT = 143;
    public static final int FETCH_USER_CONTACTS = 144;
    public static final int MCSEND = 153;
    public static final int IVUPDATE = 154;
    public static final int FETCH_PURCHASE_PRODUCTS = 160;
    public static final int PURCHASE_CREDITS = 161;
    public static final int FETCH_PURCHASE_HIST = 162;

    public static final int VOIP_CALL_LOG_PUSH = 164;
    public static final int CALL_SUMMARY_LIST_FETCH = 170;
    public static final int VOICEMAIL_SETTING_PUSH = 165;
    public static final int TXT_MESSAGE_TRANSLATION = 166;
    public static final int TRANSLATION_COST_RATE = 168;
    public static final int VALIDATE_PROMO_CODE = 169;
    public static final int VOICEMAIL_SUBSCRIPTION_FETCH = 171;
    public static final int VOICEMAIL_SELECTION_FETCH = 172;
    public static final int VOICEMAIL_LOCK_INFO = 173;
    public static final int VOICEMAIL_SELECTION_UPDATE = 174;
    public static final int VOIP_CALL_RATE_REQ = 184;
    public static final int APP_STATUS = 147;
    public static final int GET_VOICE_INFO = 140;

    public static final int HTTPS_GET_IVUSERS = 122;
    public static final int HTTPS_GET_APP_SETTING = 139;
    public static final int TEST_CALL_INIT = 185;
    public static final int PURCHASE_INIT = 186;

    public static final int LIST_CARRIERS = 138;

    public static final int MSG_DEBIT_INFO = 177;
    public static final int FETCH_OPR_BUNDLES = 178;
    public static final int OPR_BUNDLE_PURCHASE = 179;
    public static final int OPR_BUNDLE_STATUS = 180;
    public static final int OPR_BUNDLE_UPDATE = 183;
    public static final int CALL_FORWARD_STATUS = 181;

    /**
     * Service name to request code, filled by the static block below. A HashMap keeps one value
     * per key, so when the block puts the same name twice the later call wins, and get returns
     * null for a name that was never put.
     */
    public static HashMap<String, Integer> codeByName = new HashMap<String, Integer>();
    static {
        //Service Identifiers
        codeByName.put("reg_user", REGISTERUSER);
        codeByName.put("verify_user", VERIFYUSER);
        codeByName.put("set_device_info", UPDATE_DINFO);
        codeByName.put("send_voice", MSGSEND);
        codeByName.put("send_text", TEXTMSGSEND);
        codeByName.put("send_image", IMGMSGSEND);
        // Two puts for the same key: the second replaces the first, so fetch_msgs resolves to 5,
        // not 115. Swapping the two lines would change which code the name yields. The same holds
        // below for update_profile_info (ends at 8), generate_pwd (ends at 146) and read_msgs
        // (ends at 16).
        codeByName.put("fetch_msgs", MSGFETCH_R2);
        codeByName.put("fetch_msgs", MSGFETCH);
        codeByName.put("enquire_phones_ex", PHONEENQUIRE_EX);
        codeByName.put("update_profile_info", UPDATE_PROFILE_R2);
        codeByName.put("update_profile_info", UPDATEPROFILE);
        codeByName.put("upload_pic", SENDPROFILEPIC);
        // This key starts with a capital letter, unlike the others, and map lookups are
        // case-sensitive, so "states" finds nothing.
        codeByName.put("States", FETCHSTATES);
        codeByName.put("list_countries", FETCCOUNTRY);
        codeByName.put("fetch_contacts", FETCHCONTACTS);
        codeByName.put("update_contacts", UPDATECONTACTS);
        codeByName.put("sign_in", SIGNIN);
        // join_user maps to FORGOT_PWD_NEW (150), and codeToName gives the same pair back, so this
        // name round-trips.
        codeByName.put("join_user", FORGOT_PWD_NEW);
        codeByName.put("generate_pwd", IMECHANGEPWD);
        codeByName.put("generate_pwd", GENERATEPWDIME);
        codeByName.put("generate_veri_code", GENERATEVERICODE);
        codeByName.put("read_msgs", READ_MSG_R2);
        codeByName.put("read_msgs", READMSG);
        codeByName.put("sign_out", SIGNOUT);
        codeByName.put("fetch_system_info", FETCHSYSTEMINFO);
        codeByName.put("verify_pwd", IMEVERIFYPWD);
        codeByName.put("disconnect", DISCONNECTSESSION);
        codeByName.put("post_on_wall", SETSTATUS);
        codeByName.put("get_profile_info", FETCHPROFILE);
        codeByName.put("delete_msg", MSG_DELETE);
        codeByName.put("update_profile_pic", UPDATE_PROFILEPIC);
        codeByName.put("celebrity_list", FETCHCELEBLIST);
        codeByName.put("follow_unfollow", FOLLOW_UNFOLLOW_user);
        // subscribe is the name for FOLLOW_UNFOLLOW_media (28), and follow_unfollow is the name
        // for FOLLOW_UNFOLLOW_user (27). Because the two names differ, each code survives
        // codeToName followed by codeByName.get unchanged.
        codeByName.put("subscribe", FOLLOW_UNFOLLOW_media);
        codeByName.put("fetch_following", FETCHFOLLOWING);
        codeByName.put("fetch_iv_user_vobolos", FETCHIVBOLOS);
        codeByName.put("forward_msg", MSGFORWARD);
        codeByName.put("msg_activity", MSGACTIVITIES);
        codeByName.put("fetch_settings", FETCHSETTINGS);
        // Third of three puts for fetch_settings: after 59 and 139 this one leaves 122, so
        // codeByName.get("fetch_settings") returns HTTPS_GET_IVUSERS.
        codeByName.put("fetch_settings", HTTPS_GET_APP_SETTING);
        codeByName.put("fetch_settings", HTTPS_GET_IVUSERS);
        codeByName.put("update_settings", UPDATESETTINGS);
        codeByName.put("block_unblock_users", BLOCKUSERS);
        codeByName.put("fetch_friends", FETCHFRIENDS);
        codeByName.put("list_states", LISTSTATE);
        codeByName.put("fetch_msg_activities", MSGACTIVITIESEXT);
        codeByName.put("fetch_blocked_users", FETCHBLOCKEDUSERS);
        codeByName.put("enquire_iv_users", GETIVUSER);
        // enquire_iv_users is put with 98, then 163, then 116, and the map keeps 116.
        codeByName.put("enquire_iv_users", GETIVUSERS_R2);
        codeByName.put("enquire_iv_users", GETIVUSERS);
        /*GROUP*/
        codeByName.put("create_group", CREATE_GROUP);
        codeByName.put("update_group", UPDATE_GROUP_INFO);
        codeByName.put("fetch_group_info", FETCH_GROUP_INFO);
        codeByName.put("fetch_group_updates", FETCH_GROUP_UPDATES);

        codeByName.put("fetch_vobolos", FETCH_VOBOLOS);
        codeByName.put("manage_user_contact", MANAGE_USER_CONTACT);
        codeByName.put("fetch_user_contacts", FETCH_USER_CONTACTS);
        codeByName.put("send_mc", MCSEND);
        codeByName.put("iv_install_update", IVUPDATE);
        codeByName.put("fetch_purchase_products", FETCH_PURCHASE_PRODUCTS);
        codeByName.put("purchase_credits", PURCHASE_CREDITS);
        codeByName.put("fetch_purchase_history", FETCH_PURCHASE_HIST);
        codeByName.put("voicemail_setting", VOICEMAIL_SETTING_PUSH);
        codeByName.put("voip_call_log", VOIP_CALL_LOG_PUSH);
        codeByName.put("trans_msg", TXT_MESSAGE_TRANSLATION);
        codeByName.put("trans_msg_rate", TRANSLATION_COST_RATE);
        codeByName.put("validate_coupon", VALIDATE_PROMO_CODE);
        codeByName.put("rm_call_summ", CALL_SUMMARY_LIST_FETCH);
        codeByName.put("vn_sub_plan_list", VOICEMAIL_SUBSCRIPTION_FETCH);
        codeByName.put("vn_pool_list", VOICEMAIL_SELECTION_FETCH);
        codeByName.put("lock_vn", VOICEMAIL_LOCK_INFO);
        codeByName.put("vn_sub", VOICEMAIL_SELECTION_UPDATE);
        codeByName.put("msg_debit_info", MSG_DEBIT_INFO);
        codeByName.put("fetch_opr_bundles", FETCH_OPR_BUNDLES);
        codeByName.put("opr_bundle_purchase", OPR_BUNDLE_PURCHASE);
        codeByName.put("opr_bundle_status", OPR_BUNDLE_STATUS);
        codeByName.put("opr_bundle_update", OPR_BUNDLE_UPDATE);
        codeByName.put("call_forward_status", CALL_FORWARD_STATUS);
        codeByName.put("fetch_call_rate", VOIP_CALL_RATE_REQ);
        codeByName.put("init_test_call", TEST_CALL_INIT);
        codeByName.put("init_purchase", PURCHASE_INIT);
    }

    /**
     * Maps a request code to its service name with a switch over the constants above. Each case
     * returns at once, so the braces only scope each case and nothing falls through. Several codes
     * return the same name, so the result does not always lead back to the same code through
     * codeByName: codeByName.get(codeToName(115)) gives 5.
     */
    public static String codeToName(int code){
        switch (code){
            case REGISTERUSER:{
                return "reg_user";
            }
            case VERIFYUSER:{
                return "verify_user";
            }
            case SIGNIN:{
                return "sign_in";
            }
            case MSGSEND:{
                return "send_voice";
            }
            case TEXTMSGSEND:{
                return "send_text";
            }
            case IMGMSGSEND:{
                return "send_image";
            }
            case MSGFETCH:{
                return "fetch_msgs";
            }
            case MSGFETCH_R2:{
                return "fetch_msgs";
            }
            case UPDATE_DINFO:{
                return "set_device_info";
            }
            case PHONEENQUIRE_EX:{
                return "enquire_phones_ex";
            }
            case UPDATE_PROFILE_R2:{
                return "update_profile_info";
            }
            case UPDATEPROFILE:{
                return "update_profile_info";
            }
            case SENDPROFILEPIC:{
                return "upload_pic";
            }
            case FETCHSTATES:{
                return "States";
            }
            case FETCCOUNTRY:{
                return "list_countries";
            }
            case FETCHCONTACTS:{
                return "fetch_contacts";
            }
            case UPDATECONTACTS:{
                return "update_contacts";
            }
            case FORGOT_PWD_NEW:{
                return "join_user";
            }
            case IMECHANGEPWD:{
                return "generate_pwd";
            }
            case GENERATEPWDIME:{
                return "generate_pwd";
            }
            case GENERATEVERICODE:{
                return "generate_veri_code";
            }
            case READ_MSG_R2:{
                return "read_msgs";
            }
            case READMSG:{
                return "read_msgs";
            }
            case SIGNOUT:{
                return "sign_out";
            }
            case FETCHSYSTEMINFO:{
                return "fetch_system_info";
            }
            case IMEVERIFYPWD:{
                return "verify_pwd";
            }
            case DISCONNECTSESSION:{
                return "disconnect";
            }
            case SETSTATUS:{
                return "post_on_wall";
            }
            case FETCHPROFILE:{
                return "get_profile_info";
            }
            case MSG_DELETE:{
                return "delete_msg";
            }
            case UPDATE_PROFILEPIC:{
                return "update_profile_pic";
            }
            case FETCHCELEBLIST:{
                return "celebrity_list";
            }

            case FOLLOW_UNFOLLOW_user:{
                return "follow_unfollow";
            }
            case FOLLOW_UNFOLLOW_media:{
                return "subscribe";
            }
            case FETCHFOLLOWING:{
                return "fetch_following";
            }
            case FETCHIVBOLOS:{
                return "fetch_iv_user_vobolos";
            }
            // FETCHSETTINGS, HTTPS_GET_APP_SETTING and HTTPS_GET_IVUSERS all return
            // fetch_settings, so only the code tells the three apart.
            case FETCHSETTINGS:{
                return "fetch_settings";
            }
            case HTTPS_GET_APP_SETTING:{
                return "fetch_settings";
            }
            case HTTPS_GET_IVUSERS:{
                return "fetch_settings";
            }
            case UPDATESETTINGS:{
                return "update_settings";
            }
            case BLOCKUSERS:{
                return "block_unblock_users";
            }
            case LISTSTATE:{
                return "list_states";
            }
            case MSGACTIVITIESEXT:{
                return "fetch_msg_activities";
            }
            case FETCHBLOCKEDUSERS:{
                return "fetch_blocked_users";
            }
            case GETIVUSER:{
                return "enquire_iv_users";
            }
            case GETIVUSERS_R2:{
                return "enquire_iv_users";
            }
            case GETIVUSERS:{
                return "enquire_iv_users";
            }

            case CREATE_GROUP:{
                return "create_group";
            }

            case UPDATE_GROUP_INFO:{
                return "update_group";
            }

            case FETCH_GROUP_INFO:{
                return "fetch_group_info";
            }

            case FETCH_GROUP_UPDATES:{
                return "fetch_group_updates";
            }

            case FETCHFRIENDS:{
                return "fetch_friends";
            }
            case MSGFORWARD:{
                return "forward_msg";
            }
            case MSGACTIVITIES:{
                return "msg_activity";
            }
            case FETCH_VOBOLOS:{
                return "fetch_vobolos";
            }
            case MANAGE_USER_CONTACT:{
                return "manage_user_contact";
            }
            case FETCH_USER_CONTACTS:{
                return "fetch_user_contacts";
            }
            case MCSEND:{
                return "send_mc";
            }
            case IVUPDATE:{
                return "iv_install_update";
            }
            case FETCH_PURCHASE_PRODUCTS:{
                return "fetch_purchase_products";
            }
            case PURCHASE_CREDITS:{
                return "purchase_credits";
            }
            case FETCH_PURCHASE_HIST:{
                return "fetch_purchase_history";
            }
            case VOICEMAIL_SETTING_PUSH:{
                return "voicemail_setting";
            }
            case VOIP_CALL_LOG_PUSH:{
                return "voip_call_log";
            }
            case TXT_MESSAGE_TRANSLATION:{
                return "trans_msg";
            }
            case TRANSLATION_COST_RATE:{
                return "trans_msg_rate";
            }
            case VALIDATE_PROMO_CODE:{
                return "validate_coupon";
            }
            case CALL_SUMMARY_LIST_FETCH:{
                return "rm_call_summ";
            }
            case VOICEMAIL_SUBSCRIPTION_FETCH:{
                return "vn_sub_plan_list";
            }
            case VOICEMAIL_SELECTION_FETCH:{
                return "vn_pool_list";
            }
            case VOICEMAIL_LOCK_INFO:{
                return "lock_vn";
            }
            case VOICEMAIL_SELECTION_UPDATE:{
                return "vn_sub";
            }
            // APP_STATUS, GET_VOICE_INFO and LIST_CARRIERS have names only here (app_status,
            // set_greetings, list_carriers). codeByName has no key for them, so looking up any of
            // these names there returns null.
            case APP_STATUS:{
                return "app_status";
            }
            // The name set_greetings belongs to GET_VOICE_INFO (140); the string and the constant
            // name do not match.
            case GET_VOICE_INFO:{
                return "set_greetings";
            }
            case LIST_CARRIERS:{
                return "list_carriers";
            }
        case MSG_DEBIT_INFO:{
            return "msg_debit_info";
        }
            case FETCH_OPR_BUNDLES:{
                return "fetch_opr_bundles";
            }
            case OPR_BUNDLE_PURCHASE:{
                return "opr_bundle_purchase";
            }
            case OPR_BUNDLE_STATUS:{
                return "opr_bundle_status";
            }
            case OPR_BUNDLE_UPDATE:{
                return "opr_bundle_update";
            }
            case CALL_FORWARD_STATUS:{
                return "call_forward_status";
            }
            case VOIP_CALL_RATE_REQ:{
                return "fetch_call_rate";
            }
            case TEST_CALL_INIT:{
                return "init_test_call";
            }
            case PURCHASE_INIT:{
                return "init_purchase";
            }
            // Any int without a case, such as 6 or a negative value, yields null, so callers must
            // handle a missing name.
            default:{
                return null;
            }
        }
    }
}
