package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.BundleSchedule;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.constants.CountryFlags;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.reachme.service.VoipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** THROWAWAY probe (helper sweep): opens every manifest activity. Not to be committed. */
@RunWith(RobolectricTestRunner.class)
public class SweepProbeTest {

    static final String[] SIGNED_OUT = {".SplashScreenActivity", ".AppPermissionNewActivity", ".views.AppPermissionActivity",
            ".PrivacyDetailsActivity", ".AppUpdateActivity", ".WelcomeActivity", ".AppIntroActivity", ".OttIntroActivity",
            ".LoginActivity", ".ValidationActivity", ".PasswordActivity", ".WelcomeBackActivity", ".ForgetPwdActivity",
            ".WelravoActivity", ".SelectCountryActivity"};

    static final Map<String, Consumer<Intent>> EXTRAS = new LinkedHashMap<>();
    static TestAccounts.Account me;

    static PhoneNumberItem item() {
        return Common.getPrimaryPhoneItem(RuntimeEnvironment.getApplication());
    }

    static void country(Intent i, String code) {
        CountryBean c = CountryRepository.getCountryByCode(code);
        i.putExtra("isd_code", c.getCountryISDCode());
        i.putExtra("country_iso", c.getCountrySimISO());
        i.putExtra("country_code", c.getCountryCode());
        i.putExtra("country_name", c.getCountryName());
        i.putExtra("flag_res_id", (Integer) CountryFlags.flagsByCode.get(c.getCountryCode()));
    }

    static {
        EXTRAS.put(".WelcomeBackActivity", i -> i.putExtra("ACTION", "reset_password"));
        EXTRAS.put(".ValidationActivity", i -> i.putExtra("redirect_activity_to", 2).putExtra("ACTION", "reset_password"));
        EXTRAS.put(".PasswordActivity", i -> i.putExtra("ACTION", "reset_password"));
        EXTRAS.put(".LoginActivity", i -> i.putExtra("MODE_OF_USE", RequestState.typeTwo));
        EXTRAS.put(".WelravoActivity", i -> i.putExtra("MODE_OF_USE", RequestState.typeTwo).putExtra("error", 0));
        EXTRAS.put(".HomeActivity", i -> i.putExtra("selectedTab", 0));
        EXTRAS.put(".ChooseVirtualNumActivity", i -> { country(i, "001"); i.putExtra("iv_subs_plan_id", 1).putExtra("bucket_size", 10); });
        EXTRAS.put(".PaymentActivity", i -> { country(i, "001"); i.putExtra("iv_subs_plan_id", 1).putExtra("bucket_size", 10)
                .putExtra("key_onboarding_flow", false).putExtra("finish_and_close", true); });
        EXTRAS.put(".PaymentSomtelActivity", i -> { country(i, "som"); i.putExtra("key_onboarding_flow", true); });
        EXTRAS.put(".EditDetailsActivity", i -> i.putExtra("key_phone_number_item", item()));
        EXTRAS.put(".EnableVoicemailActivity", i -> i.putExtra("country_code", Engine.getInstance().getConfigurationReader().getCountryCode())
                .putExtra("ph_number", Engine.getInstance().getConfigurationReader().getPhoneNumber()));
        EXTRAS.put(".InstaVoiceSetupActivity", i -> i.putExtra("country_code", Engine.getInstance().getConfigurationReader().getCountryCode())
                .putExtra("ph_number", me.loginId));
        EXTRAS.put(".InviteFriendActivity", i -> Engine.getInstance().getConversationUiHelper().setInviteType("tel"));
        EXTRAS.put(".LocateInGoogleMap", i -> i.putExtra(LocateInGoogleMap.modeExtra, 1).putExtra("rec_id", String.valueOf(me.userId)).putExtra("rec_type", "iv"));
        EXTRAS.put(".OttMissedExpiredAlertDialog", i -> i.putExtra("phone_num", me.number).putExtra("show_bundle_deacti_dialog", "deacti")
                .putExtra("isFromSettings", true).putExtra("issubsettings", true));
        EXTRAS.put(".TestServiceMessageActivity", i -> i.putExtra("msg_for", "msg_for_error").putExtra("phone_num",
                Engine.getInstance().getConfigurationReader().getUserPhoneNumber()));
        EXTRAS.put(".settings.BundleBenefitsActivity", i -> i.putExtra("bundle_id", 1).putExtra("phone_num", me.number)
                .putExtra("key_onboarding_flow", false).putExtra("purchase_store", true));
        EXTRAS.put(".settings.HomeRoamingActivatedActivity", i -> i.putExtra("number", me.number).putExtra("status", true).putExtra("url", ""));
        EXTRAS.put(".settings.InternationalRoamingActivated", i -> i.putExtra("number", me.number).putExtra("status", true));
        EXTRAS.put(".settings.InternationalRoamingActivation", i -> i.putExtra("number", me.number).putExtra("carrier", item().getCountryName())
                .putExtra("url", item().getLabel()).putExtra("is_home_activated", false).putExtra("key_onboarding_flow", false));
        EXTRAS.put(".settings.InternationalDeactivateActivity", i -> i.putExtra("number", me.number).putExtra("carrier", item().getCountryName())
                .putExtra("url", item().getLabel()).putExtra("is_home_activated", false).putExtra("key_onboarding_flow", false));
        EXTRAS.put(".settings.OttActiveBundleDetailsActivity", i -> i.putExtra("phone_num", me.number).putExtra("is_home_supp", item().isVoicemail())
                .putExtra("iso_country_code", item().getCountryCode()).putExtra("is_intl_acti", item().isHome())
                .putExtra("key_onboarding_flow", false).putExtra("key_phone_number_item", item()));
        EXTRAS.put(".settings.ActiveBundleDetailsActivity", EXTRAS.get(".settings.OttActiveBundleDetailsActivity"));
        EXTRAS.put(".settings.OttBundleBenefitsActivity", i -> i.putExtra("bundle_id", 1).putExtra("phone_num", me.number)
                .putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("RM_INTL_ACTIVE", false));
        EXTRAS.put(".settings.ReachMeVoiceMailActivatedActivity", i -> i.putExtra("phone_num", me.number).putExtra("rm_vm_act", true)
                .putExtra("isFromSettings", true).putExtra("issubsettings", true));
        EXTRAS.put(".settings.SettingsPhoneDetailedActivity", i -> i.putExtra("key_phone_number_item", item()));
        EXTRAS.put(".settings.SimNotPresentActivity", i -> i.putExtra("ussd", "*21*123#").putExtra("number", me.number).putExtra("from", "CnActi")
                .putExtra("actiType", "homeR").putExtra("result", false).putExtra("carrier", item().getCountryName()).putExtra("key_onboarding_flow", false));
        EXTRAS.put("com.welravo.reachme.activity.RateDialogActivity", i -> {
            VoipCallLog log = new VoipCallLog();
            log.setType("voip_out");
            log.setStatus("answered");
            log.setFromPhone(me.loginId);
            log.setToPhone("14155550123");
            log.setCallTime(System.currentTimeMillis() - 30000);
            i.putExtra("log", log);
        });
        EXTRAS.put(".CallRatesActivity", i -> i.putExtra("finish_and_close", true));
        EXTRAS.put(".MyProfileActivity", i -> i.putExtra("edit", true));
        EXTRAS.put(".RingTonesListActivity", i -> i.putExtra("ISNOTIF", true).putExtra("CURR_NT_TITLE", "Default"));
        EXTRAS.put(".ToneForUserContactsActivity", i -> i.putExtra("ISNOTIF", false).putExtra("CURR_rt_TITLE", "Default"));
        EXTRAS.put(".PhoneListActivity", i -> {
            ConfigurationReader c = Engine.getInstance().getConfigurationReader();
            String json = c.getContactNumbersData();
            System.out.println("SWEEP numbers json: " + json);
            c.setUserContactsJson(json.substring(0, json.lastIndexOf(']'))
                    + ",{\"contact_id\":\"919300000002\",\"is_primary\":false,\"country_code\":\"091\",\"contact_type\":\"p\"}]");
        });
        EXTRAS.put(".AppUpdateActivity", i -> i.putExtra("key:app-update-data", false).putExtra("key:app-message-data", "new")
                .putExtra("key:app-latest-version", "9.9"));
        EXTRAS.put(".BundleScheduleDialogActivity", i -> {
            BundleSchedule b = new BundleSchedule();
            b.setSchedule_type("BUY");
            b.setSchedule_millis(System.currentTimeMillis() + 86400000L);
            b.setPurchase_id(1);
            i.putExtra("BUNDLE_SCHEDULE", b).putExtra("phone_num", me.number);
        });
        EXTRAS.put(".OttVoiceMailActivationActivity", i -> i.putExtra("phone_num", me.number).putExtra("rm_vm_act", true)
                .putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("issubsettings", false));
        EXTRAS.put(".OttRoamingActivationActivity", i -> i.putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("phone_num", me.number));
        EXTRAS.put(".OttBundleListActivity", i -> i.putExtra("phone_num", me.number).putExtra("FROM_POPUP", true).putExtra("isFromSettings", true).putExtra("issubsettings", true));
        EXTRAS.put(".settings.OttRoamingBundleDetailsExpired", i -> i.putExtra("item", item()).putExtra("number", me.number).putExtra("is_intl_acti", item().isHome())
                .putExtra("is_bundle_purchased", item().isUnread()).putExtra("is_home_supp", item().isVoicemail()).putExtra("phone_num", me.number)
                .putExtra("carrier_name", item().getCountryName()).putExtra("iso_country_code", item().getCountryCode()).putExtra("key_onboarding_flow", false).putExtra("isFromSettings", false));
        EXTRAS.put(".settings.OttRoamingBundleDetails", i -> i.putExtra("key_onboarding_flow", false).putExtra("isFromSettings", true).putExtra("is_intl_acti", true)
                .putExtra("is_home_supp", false).putExtra("is_bundle_purchased", true).putExtra("phone_num", me.number));
        EXTRAS.put(".settings.RoamingBundleDetails", i -> i.putExtra("key_onboarding_flow", false).putExtra("is_intl_acti", true).putExtra("is_home_supp", false)
                .putExtra("is_bundle_purchased", true).putExtra("phone_num", me.number).putExtra("carrier_name", item().getCountryName()).putExtra("iso_country_code", item().getCountryCode()));
        EXTRAS.put(".settings.ReachMeVoiceMail", i -> i.putExtra("rm_vm_act", true).putExtra("number", me.number).putExtra("is_iternational_activated", false));
        EXTRAS.put(".settings.BundlesListActivity", i -> i.putExtra("bundle_pos", 0).putExtra("key_phone_number_item", item()).putExtra("is_intl_acti", item().isHome())
                .putExtra("iso_country_code", item().getCountryCode()).putExtra("purchase_store", true));
        EXTRAS.put(".PurchaseStoreActivity", i -> i.putExtra("child", 0));
        EXTRAS.put(".SelectCarrierActivity", i -> i.putExtra("ISCLICKED", true).putExtra("PHONENUMBER", me.number).putExtra("COUNTRYCODE", item().getCountryCode()));
        EXTRAS.put(".SelectOperatorActivity", EXTRAS.get(".SelectCarrierActivity"));
        EXTRAS.put(".VirtualNumMultiPlansActivity", i -> i.putExtra("key_onboarding_flow", false).putExtra("finish_and_close", true));
        EXTRAS.put(".PopUpImage", i -> i.putExtra("imageName", "none.jpg"));
        EXTRAS.put(".CreateGroupActivity", i -> i.putExtra("fromContactPage", true));
        EXTRAS.put("com.welravo.reachme.activity.InComingCallActivityV2", i -> i.setAction("com.welravo.instavoice.voip.inanswer"));
        EXTRAS.put(".SelectCountryActivity", i -> i.putExtra("isSeparatorNeeded", true));
    }

    static List<String> manifestActivities() throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        Matcher m = Pattern.compile("<activity[^>]*?android:name=\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
        List<String> out = new ArrayList<>();
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    static String full(String n) {
        return n.startsWith(".") ? "com.welravo.instavoice" + n : n;
    }

    final List<Throwable> uncaught = new ArrayList<>();

    void guard() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler rec = (t, e) -> {
            synchronized (uncaught) {
                uncaught.add(e);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(rec);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { Thread.setDefaultUncaughtExceptionHandler(rec); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { Thread.setDefaultUncaughtExceptionHandler(rec); }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    String probe(String name) {
        String only = System.getProperty("sweep.only");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.welravo.instavoice", full(name)));
        if (EXTRAS.containsKey(name)) {
            EXTRAS.get(name).accept(intent);
        }
        String result = "OK";
        ActivityController<? extends Activity> c = null;
        String stage = "create";
        try {
            Class<? extends Activity> type = Class.forName(full(name)).asSubclass(Activity.class);
            c = Robolectric.buildActivity(type, intent);
            // As Android does: an activity that finishes in onCreate is not started or resumed.
            c.create();
            if (!c.get().isFinishing()) {
                c.start().postCreate(null).resume().visible();
            }
            stage = "idle";
            for (int i = 0; i < 6; i++) {
                TestApp.idle(100);
                Thread.sleep(20);
            }
            if (hooks.containsKey(name)) {
                stage = "fragments";
                hooks.get(name).accept(c.get());
                for (int i = 0; i < 6; i++) {
                    TestApp.idle(100);
                    Thread.sleep(20);
                }
            }
            if (c.get().isFinishing()) {
                result = "OK (finished itself)";
            }
            stage = "destroy";
            c.pause().stop().destroy();
            TestApp.idle(50);
        } catch (Throwable t) {
            result = "FAIL(" + stage + ") " + trace(t);
            try {
                c.pause().stop().destroy();
                TestApp.idle(50);
            } catch (Throwable ignored) {
            }
        }
        synchronized (uncaught) {
            for (Throwable t : uncaught) {
                result += "\n   UNCAUGHT " + trace(t);
            }
            uncaught.clear();
        }
        return name + ": " + result;
    }

    static String trace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));
        String[] lines = w.toString().split("\n");
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (String l : lines) {
            if (n < 4 || l.contains("welravo") || l.startsWith("Caused")) {
                if (n++ < 40) {
                    b.append(l).append("\n      ");
                }
            }
        }
        return b.toString();
    }

    boolean wanted(String name, boolean signedOut) {
        String only = System.getProperty("sweep.only");
        if (only != null && !only.isEmpty()) {
            for (String o : only.split(",")) {
                if (name.endsWith(o)) {
                    return true;
                }
            }
            return false;
        }
        boolean so = false;
        for (String s : SIGNED_OUT) {
            so |= s.equals(name);
        }
        return so == signedOut;
    }

    void run(boolean signedOut, String file) throws Exception {
        try (FileWriter out = new FileWriter(file)) {
            for (String a : manifestActivities()) {
                if (!wanted(a, signedOut) || a.startsWith("eu.")
                        || (phase == 1 && AFTER_LOGIN.contains(a)) || (phase == 2 && !AFTER_LOGIN.contains(a))) {
                    continue;
                }
                String r = probe(a);
                System.out.println("SWEEP " + r);
                out.write(r + "\n");
                out.flush();
            }
        }
    }

    @Test
    public void signedOut() throws Exception {
        TestAccounts.afterConsent();
        guard();
        if (System.getProperty("sweep.only") != null && "in".equals(System.getProperty("sweep.mode"))) {
            return;
        }
        phase = 1;
        run(true, "/tmp/sweep-out.txt");
        // LoginActivity's sign-in request for a new number (as TestAccounts.signUp does it).
        ConfigurationReader config = Engine.getInstance().getConfigurationReader();
        CountryBean country = CountryRepository.getCountryByCode("091");
        config.setCountryIsdCode(country.getCountryISDCode());
        config.setSimIso(country.getCountrySimISO());
        config.setCountryCode(country.getCountryCode());
        config.setPhoneLength(Integer.toString(country.getCountryPhoneNumLength()));
        config.setMinPhoneLength(Integer.toString(country.getCountryMinPhoneNumLength()));
        config.setLoginPhoneNumber("9300000001");
        config.setSignedIn(Boolean.TRUE);
        config.setPrimaryNumber("+919300000001");
        config.setDisplayNumber("+919300000001");
        UserBean user = new UserBean();
        user.setCountry_code("091");
        user.setPhoneNumber("+919300000001");
        Engine.getInstance().signInUser(user, RequestState.typeTwo);
        TestAccounts.waitFor("join_user", () -> config.getRegSecureKeyValue() != null && TestApp.server().code("919300000001") != null);
        phase = 2;
        run(true, "/tmp/sweep-out2.txt");
    }

    static int phase = 0;
    static final Map<String, Consumer<Activity>> hooks = new LinkedHashMap<>();

    static {
        hooks.put(".HomeActivity", a -> {
            View allow = a.findViewById(R.id.perm_allow_btn);
            if (allow != null && allow.isShown()) {
                allow.performClick();
                TestApp.allowPermissions(a);
            }
            TabLayout tabs = a.findViewById(R.id.tab_layout);
            for (int t = 0; t < tabs.getTabCount(); t++) {
                tabs.getTabAt(t).select();
                TestApp.idle(300);
                System.out.println("SWEEP home tab " + t + ": " + TestApp.describe(a));
            }
            tabs.getTabAt(1).select();
            TestApp.idle(300);
            ProfileBean p = new ProfileBean();
            p.phoneNumber = "14155550123";
            p.displayFormattedNumber = "+1 415-555-0123";
            p.dataNumber = p.displayFormattedNumber;
            p.dispName = "Ann";
            p.contactId = 1L;
            new MiniProfileSheet().show(a, "Ann", 1L, 0L, p);
            TestApp.idle(300);
            System.out.println("SWEEP sheet: " + TestApp.describe(a));
        });
        hooks.put(".TestActivity", a -> {
            a.findViewById(R.id.button).performClick();
            TestApp.idle(300);
            System.out.println("SWEEP date picker: " + a.getFragmentManager().findFragmentByTag("datePicker"));
            ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("datePicker")).dismiss();
            TestApp.idle(100);
            a.findViewById(R.id.time_button).performClick();
            TestApp.idle(300);
            System.out.println("SWEEP time picker: " + a.getFragmentManager().findFragmentByTag("timePicker"));
        });
        hooks.put(".AppIntroActivity", a -> {
            ViewPager pager = findPager(a.getWindow().getDecorView());
            for (int p = 0; pager != null && p < pager.getAdapter().getCount(); p++) {
                pager.setCurrentItem(p);
                TestApp.idle(300);
            }
            System.out.println("SWEEP intro pages: " + (pager == null ? "no pager" : pager.getAdapter().getCount()));
        });
        hooks.put(".PurchaseStoreActivity", a -> {
            ViewPager pager = findPager(a.getWindow().getDecorView());
            for (int p = 0; pager != null && p < pager.getAdapter().getCount(); p++) {
                pager.setCurrentItem(p);
                TestApp.idle(300);
            }
            System.out.println("SWEEP store pages: " + (pager == null ? "no pager" : pager.getAdapter().getCount()));
        });
    }

    static ViewPager findPager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
    static final List<String> AFTER_LOGIN = java.util.Arrays.asList(".ValidationActivity", ".PasswordActivity", ".WelcomeBackActivity");

    @Test
    public void signedIn() throws Exception {
        if (System.getProperty("sweep.only") != null && "out".equals(System.getProperty("sweep.mode"))) {
            return;
        }
        phase = 0;
        me = TestAccounts.signUp();
        guard();
        Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), VoipService.class);
        Service voip = Robolectric.buildService(VoipService.class, bind).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(RuntimeEnvironment.getApplication(), VoipService.class), voip.onBind(bind));
        run(false, "/tmp/sweep-in.txt");
    }
}
