package com.welravo.instavoice;

import android.content.Context;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.constants.RequestState;

import java.util.function.BooleanSupplier;

/**
 * Signs a new user up through the app's own request code, against the server replacement, and
 * leaves the app signed in with its settings loaded. It makes the engine calls the sign-up
 * screens make: LoginActivity's phone sign-in (event 150, join_user), ValidationActivity's code
 * (event 1, verify_user; the code is read from the server's log), PasswordActivity's password
 * (profile update, event 8) and the settings fetch (event 59).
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

        Account(String number, String loginId, long userId, String password) {
            this.number = number;
            this.loginId = loginId;
            this.userId = userId;
            this.password = password;
        }
    }

    public static final String PASSWORD = "secret12";

    private TestAccounts() {
    }

    /** Signs up an Indian mobile number given by its 10 national digits, e.g. "9000000001". */
    public static Account signUp(String nationalNumber) {
        return signUp("091", "91", nationalNumber);
    }

    /**
     * Signs up the number of the country (the app's country code, e.g. "091", and its ISD code,
     * e.g. "91"): sign-in by phone, the verification code, the password, the settings.
     */
    public static Account signUp(String countryCode, String isd, String nationalNumber) {
        TestApp.device();
        Engine engine = Engine.getInstance();
        engine.init();
        engine.loadCountries();
        ConfigurationReader config = engine.getConfigurationReader();
        String number = "+" + isd + nationalNumber;

        UserBean user = new UserBean();
        user.setCountry_code(countryCode);
        user.setPhoneNumber(number);
        engine.signInUser(user, RequestState.typeTwo);
        waitFor("the join_user answer", () -> config.getRegSecureKeyValue() != null
                && TestApp.server().code(isd + nationalNumber) != null);
        String code = TestApp.server().code(isd + nationalNumber);

        engine.verifyUser(code);
        waitFor("the signed-in state after verify_user", () -> engine.isLoggedIn());

        // PasswordActivity: the password goes out as a profile update; the screen stores it once
        // the server has taken it.
        int answered = count("update_profile_info -> ok");
        UserBean pwd = new UserBean();
        pwd.setPwd(PASSWORD);
        engine.updateProfile(pwd);
        waitFor("the password", () -> count("update_profile_info -> ok") > answered);
        config.setPassword(PASSWORD);

        // The settings, fetched from the server as the home screen asks for them.
        ServiceRequest settings = new ServiceRequest();
        settings.refreshRequired = true;
        engine.addEngineEvent(1, 59, settings);
        waitFor("the settings", () -> engine.getSettingsStore().getUserSettingsOfUser2(config.getIvUserId()) != null);
        return new Account(number, config.getLoginId(), config.getIvUserId(), PASSWORD);
    }

    /** How many lines of the server's log contain the text. */
    static int count(String text) {
        int n = 0;
        for (String line : TestApp.server().log()) {
            if (line.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    static boolean waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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
        return true;
    }
}
