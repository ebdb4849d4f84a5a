package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.text.TextUtils;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.RequestState;
import com.welravo.instavoice.reachme.VoipCallLog;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.instavoice.utility.PermissionUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Signs a new user up through the app's own request code, against the server replacement, and
 * leaves the app signed in with its settings loaded. It makes the engine calls the sign-up
 * screens make: LoginActivity's phone sign-in (event 150, join_user), ValidationActivity's code
 * (event 1, verify_user; the code is read from the server's log), PasswordActivity's password
 * (profile update, event 8) and the settings fetch (event 59). One account is signed in at a
 * time, as on a phone: signing up or in another one signs the current one out first.
 */
public final class TestAccounts {

    /** What the tests need of a signed-up user. */
    public static final class Account {
        /** The login number in E.164 form, e.g. "+919000000001". */
        public final String number;
        /** The login number's digits, as the server and the app's login id hold it. */
        public final String loginId;
        public final long userId;
        public final String password;
        final String countryCode;

        Account(String number, String loginId, long userId, String password, String countryCode) {
            this.number = number;
            this.loginId = loginId;
            this.userId = userId;
            this.password = password;
            this.countryCode = countryCode;
        }
    }

    public static final String PASSWORD = "secret12";

    /** The test Application the device was last prepared for. */
    private static Application prepared;

    private TestAccounts() {
    }

    /**
     * The device as the consent screen leaves it for a new user who allowed its dialogs: the app's
     * server settings point at the server replacement, privacy accepted, phone and media
     * permissions granted, the engine started and its countries loaded as the splash does.
     */
    public static void afterConsent() {
        TestApp.device();
        prepared = RuntimeEnvironment.getApplication();
        shadowOf(prepared).grantPermissions(PermissionUtil.phonePermissions);
        shadowOf(prepared).grantPermissions(PermissionUtil.phoneNumberPermissions);
        shadowOf(prepared).grantPermissions(PermissionUtil.readMediaPermissions);
        Engine engine = Engine.getInstance();
        engine.getConfigurationReader().setPrivacyAccepted(true);
        engine.init();
        engine.getCountries(0);
    }

    /**
     * Signs up a new user under an Indian mobile number that the server replacement (one per test
     * JVM) has not seen yet.
     */
    public static Account signUp() {
        List<String> log = TestApp.server().log();
        for (int i = 1; ; i++) {
            String national = String.format("90000%05d", i);
            boolean seen = false;
            for (String line : log) {
                seen |= line.contains("+91" + national);
            }
            if (!seen) {
                return signUp(national);
            }
        }
    }

    /**
     * Signs up an Indian mobile number given by its 10 national digits, e.g. "9000000001"; the
     * number must be new to the server replacement.
     */
    public static Account signUp(String nationalNumber) {
        return signUp("091", "91", nationalNumber);
    }

    /**
     * Signs up the number of the country (the app's country code, e.g. "091", and its ISD code,
     * e.g. "91"): sign-in by phone, the verification code, the password, the settings.
     */
    public static Account signUp(String countryCode, String isd, String nationalNumber) {
        ConfigurationReader config = signOutFirst();
        Engine engine = Engine.getInstance();
        String number = "+" + isd + nationalNumber;

        // LoginActivity: the chosen country and the number are stored before the sign-in request.
        CountryBean country = CountryRepository.getCountryByCode(countryCode);
        config.setCountryIsdCode(country.getCountryISDCode());
        config.setSimIso(country.getCountrySimISO());
        config.setCountryCode(country.getCountryCode());
        config.setPhoneLength(Integer.toString(country.getCountryPhoneNumLength()));
        config.setMinPhoneLength(Integer.toString(country.getCountryMinPhoneNumLength()));
        config.setLoginPhoneNumber(nationalNumber);
        config.setSignedIn(Boolean.TRUE);
        config.setPrimaryNumber(number);
        config.setDisplayNumber(number);
        String oldKey = config.getRegSecureKeyValue();
        UserBean user = new UserBean();
        user.setCountry_code(countryCode);
        user.setPhoneNumber(number);
        engine.signInUser(user, RequestState.typeTwo);
        waitFor("the join_user answer", () -> config.getRegSecureKeyValue() != null
                && !config.getRegSecureKeyValue().equals(oldKey) && TestApp.server().code(isd + nationalNumber) != null);

        // ValidationActivity: the code.
        engine.verifyUser(TestApp.server().code(isd + nationalNumber));
        waitFor("the session after verify_user", config::hasSession);

        // PasswordActivity: the password goes out as a profile update; the screen stores it once
        // the server has taken it.
        String taken = "update_profile_info user " + config.getIvUserId() + " -> ok";
        int answered = count(taken);
        UserBean pwd = new UserBean();
        pwd.setPwd(PASSWORD);
        engine.updateProfile(pwd);
        waitFor("the password", () -> count(taken) > answered);
        config.setPassword(PASSWORD);

        loadSettings();
        return new Account(number, config.getLoginId(), config.getIvUserId(), PASSWORD, countryCode);
    }

    /**
     * Signs the account in again with its password, as WelcomeBackActivity does (event 2,
     * sign_in) with the number LoginActivity formatted (its digits, no "+") and stored as the
     * primary number, signing out whoever is signed in, and loads its settings.
     */
    public static void signIn(Account account) {
        ConfigurationReader config = signOutFirst();
        config.setCountryCode(account.countryCode);
        config.setPrimaryNumber(account.number);
        UserBean user = new UserBean();
        user.setCountry_code(account.countryCode);
        user.setPhoneNumber(account.loginId);
        user.setPwd(account.password);
        Engine.getInstance().signInUser(user, RequestState.none);
        waitFor("the session after sign_in", config::hasSession);
        config.savePassword(account.password);
        loadSettings();
    }

    /** Prepares the device once per test and signs out the account signed in on it, if any. */
    private static ConfigurationReader signOutFirst() {
        if (prepared != RuntimeEnvironment.getApplication()) {
            afterConsent();
        }
        Engine engine = Engine.getInstance();
        ConfigurationReader config = engine.getConfigurationReader();
        if (config.hasSession()) {
            String out = "sign_out user " + config.getIvUserId() + " -> ok";
            int before = count(out);
            engine.signOutUser();
            // The app has taken the answer once the secure key is gone, and cleared the user's
            // data once the login id is gone too.
            waitFor("the sign-out", () -> count(out) > before && TextUtils.isEmpty(config.getUserSecureKey())
                    && TextUtils.isEmpty(config.getLoginId()));
        }
        return config;
    }

    /** The settings, fetched from the server as the home screen asks for them. */
    private static void loadSettings() {
        Engine engine = Engine.getInstance();
        String fetched = "fetch_settings user " + engine.getConfigurationReader().getIvUserId() + " -> ok";
        int before = count(fetched);
        ServiceRequest settings = new ServiceRequest();
        settings.refreshRequired = true;
        engine.addEngineEvent(1, 59, settings);
        waitFor("the settings", () -> count(fetched) > before && engine.getSettingsStore()
                .getUserSettingsOfUser2(engine.getConfigurationReader().getIvUserId()) != null);
    }

    /** A ReachMe call from the account, answered 30 s ago and 30 s long, as the call rating screen takes it. */
    public static VoipCallLog answeredCall(Account from, String callId) {
        VoipCallLog log = new VoipCallLog();
        log.setType("voip_out");
        log.setStatus("answered");
        log.setFromPhone(from.loginId);
        log.setToPhone("14155550123");
        log.setCallTime(System.currentTimeMillis() - 30000);
        log.setVoipCallId(callId);
        log.setCallDuration(30);
        return log;
    }

    /** How many lines of the server's log contain the text. */
    public static int count(String text) {
        int n = 0;
        for (String line : TestApp.server().log()) {
            if (line.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until the condition holds; fails after 30 s (a loaded machine may take that long). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; server log:\n" + TestApp.server().log());
            }
            TestApp.idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
