/*
 * Routes the app's analytics through one lazily created AnalyticsManager, which in turn lazily
 * creates three inner helpers: a settings controller, an onboarding-screen tracker and a wrapper
 * around the CleverTap client. Callers get the manager with getInstance() and then the helper they
 * need. EventTracker.start() obtains the wrapper and applies the analytics configuration, and the
 * wrapper's push methods then send profiles and named events. Each push method returns true only
 * when it handed data to the client, except pushProfile, which reports true for any non-null
 * profile. A static table of screen titles supplies the page name sent when the introduction
 * screen opens.
 */
package com.welravo.instavoice.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.clevertap.android.sdk.NotificationInfo;
import com.welravo.instavoice.ActivationStatusActivity;
import com.welravo.instavoice.AppIntroActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.LoginActivity;
import com.welravo.instavoice.PasswordActivity;
import com.welravo.instavoice.PaymentActivity;
import com.welravo.instavoice.PaymentSomtelActivity;
import com.welravo.instavoice.Personalisation;
import com.welravo.instavoice.SelectCarrierActivity;
import com.welravo.instavoice.SelectOperatorActivity;
import com.welravo.instavoice.ValidationActivity;
import com.welravo.instavoice.WelcomeBackActivity;
import com.welravo.instavoice.analytics.model.UserProfileEvent;
import com.welravo.instavoice.analytics.model.base.AnalyticsEvent;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.settings.BundleBenefitsActivity;
import com.welravo.instavoice.settings.BundlesListActivity;
import com.welravo.instavoice.settings.HomeRoamingActivatedActivity;
import com.welravo.instavoice.settings.HomeRoamingActivationActivity;
import com.welravo.instavoice.settings.InternationalRoamingActivated;
import com.welravo.instavoice.settings.InternationalRoamingActivation;
import com.welravo.instavoice.settings.SettingsPhoneDetailedActivity;
import com.welravo.instavoice.views.AppPermissionActivity;

import java.util.HashMap;

public final class AnalyticsManager {

    /**
     * Set by the first getInstance() call and returned by every later call; the check-and-create
     * is not synchronized.
     */
    private static AnalyticsManager instance;

    /**
     * Each helper below stays null until its getter first runs, and that one object is reused
     * after.
     */
    private ConfigController config;
    private CleverTapWrapper cleverTap;
    private EventTracker eventTracker;

    /**
     * Public and mutable, and read by position; for example screenTitles[1] is "Introduction".
     */
    public static String[] screenTitles;

    static {
        // Activity class names, in the same order as the screen titles
        String[] screenClassNames = new String[] {
                AppPermissionActivity.class.getSimpleName(),
                AppIntroActivity.class.getSimpleName(),
                LoginActivity.class.getSimpleName(),
                ValidationActivity.class.getSimpleName(),
                WelcomeBackActivity.class.getSimpleName(),
                PasswordActivity.class.getSimpleName(),
                ActivationStatusActivity.class.getSimpleName(),
                SettingsPhoneDetailedActivity.class.getSimpleName(),
                HomeRoamingActivationActivity.class.getSimpleName(),
                HomeRoamingActivatedActivity.class.getSimpleName(),
                InternationalRoamingActivation.class.getSimpleName(),
                InternationalRoamingActivated.class.getSimpleName(),
                SelectCarrierActivity.class.getSimpleName(),
                SelectOperatorActivity.class.getSimpleName(),
                Personalisation.class.getSimpleName(),
                PaymentActivity.class.getSimpleName(),
                PaymentSomtelActivity.class.getSimpleName(),
                HomeActivity.class.getSimpleName(),
                BundlesListActivity.class.getSimpleName(),
                BundleBenefitsActivity.class.getSimpleName()};
        // Listed in the same order as the class-name array, so index i of one matches index i of
        // the other; only the titles are kept in a field.
        screenTitles = new String[] {
                "App permission",
                "Introduction",
                "Validate phone",
                "Verify OTP",
                "Verify password",
                "Reset password",
                "Activation status",
                "Activation",
                "Home activation",
                "Home activated",
                "International activation",
                "International activated",
                "Carrier selection",
                "Operator selection",
                "Personalisation",
                "Payment",
                "SomtelPayment",
                "Home",
                "BundlePacks List",
                "Bundle Information"};
    }

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Creating the wrapper also sets up its client, so the first call here does the CleverTap
     * setup.
     */
    public CleverTapWrapper getCleverTap() {
        if (cleverTap == null) {
            cleverTap = new CleverTapWrapper();
        }
        return cleverTap;
    }

    public EventTracker getEventTracker() {
        if (eventTracker == null) {
            eventTracker = new EventTracker();
        }
        return eventTracker;
    }

    public ConfigController getConfig() {
        if (config == null) {
            config = new ConfigController();
        }
        return config;
    }

    /**
     * Static helper that reads the notification details CleverTapAPI finds in the bundle; it uses
     * neither the singleton nor its client.
     */
    public static NotificationInfo
    getCleverTapInstance(Bundle bundle) {
        return CleverTapAPI.getNotificationInfo(bundle);
    }

    /**
     * Passes the bundle to CleverTapAPI.createNotification to create a notification from it; like
     * the method above, it needs no instance.
     */
    public static void
    initCleverTap(Context context, Bundle bundle) {
        CleverTapAPI.createNotification(context, bundle);
    }

    /**
     * enabled starts true; applyConfig and setUserIdentity delegate to the ConfigurationReader
     * singleton only while it is true.
     */
    public final class ConfigController {
        private boolean enabled = true;

        ConfigController() {
        }

        public void setEnabled(boolean enabled) {
            if (!this.enabled) {
                return;
            }
        }

        public void applyConfig() {
            if (!enabled) {
                return;
            }
            // Rereads the analytics settings through ConfigurationReader; EventTracker.start()
            // calls this after obtaining the wrapper.
            ConfigurationReader.getInstance().refreshAnalyticsConfig();
        }

        public void refresh() {
            if (!this.enabled) {
                return;
            }
        }

        public void logScreen(String name) {
            if (!enabled) {
                return;
            }
        }

        public void flush() {
            if (!this.enabled) {
                return;
            }
        }

        /**
         * Stores the identity the analytics profile is sent under, so the next profile build
         * reads it back through ConfigurationReader.getUserIdentity().
         */
        public void setUserIdentity(String identity) {
            if (!enabled) {
                return;
            }
            ConfigurationReader.getInstance().setUserIdentity(identity);
        }

        /**
         * On sign-out: forgets the stored identity, so the next user is not sent under it.
         */
        public void reset() {
            // Goes through setUserIdentity, so it is also skipped while enabled is false.
            setUserIdentity(null);
        }
    }

    /**
     * Event tracking of the onboarding screens.
     */
    public final class EventTracker {

        EventTracker() {
        }

        /**
         * Obtains the CleverTap client and applies the analytics settings before the first
         * events of a screen are sent.
         */
        public void start() {
            // Creating the wrapper here, before applyConfig, sets up the client before the
            // screen's first event; a setup failure is only printed and leaves the push methods
            // returning false.
            getCleverTap();
            getConfig().applyConfig();
        }

        /**
         * Sent as an "Open" user action on the introduction screen.
         */
        public boolean trackAppIntroOpened() {
            // Reordering screenTitles changes the page name sent here; the result is whatever
            // AnalyticsEvents.sendItemActionEvent reports.
            return AnalyticsEvents.sendItemActionEvent(AppIntroActivity.class,
                    AnalyticsConstant.ItemActionType.OPEN, screenTitles[1]);
        }
    }

    public final class CleverTapWrapper {
        /**
         * initClient runs only from the constructor, so a failed setup is not retried, and every
         * method below checks this field for null.
         */
        private CleverTapAPI client;

        CleverTapWrapper() {
            initClient();
        }

        private void initClient() {
            if (client != null) {
                return;
            }
            try {
                // When one of the two caught exceptions is thrown, the stack trace is printed and
                // nothing else is done, so the other methods' client checks decide what is sent.
                this.client = CleverTapAPI.getInstance(WelravoApp.getAppContext());
                this.client.enablePersonalization();
                this.client.enableDeviceNetworkInfoReporting(true);
            } catch (CleverTapMetaDataNotFoundException
                    | CleverTapPermissionsNotSatisfied e) {
                e.printStackTrace();
            }
        }

        public boolean pushEvent(UserProfileEvent profileEvent, String pageName) {
            boolean status = false;

            if (profileEvent != null && client != null) {
                // Sends the profile as a login and then records the page; status becomes true even
                // if recordScreen rejects an empty pageName.
                client.onUserLogin(profileEvent.getParams());
                recordScreen(pageName, true);
                status = true;
            }

            return status;
        }

        public boolean pushProfile(UserProfileEvent profileEvent) {
            boolean status = false;

            // A non-null profile gives true whether or not a client exists to receive it.
            if (profileEvent != null) {
                if (client != null) {
                    client.profile.push(profileEvent.getParams());
                }
                status = true;
            }

            return status;
        }

        public boolean recordScreen(String screenName, boolean showCaptured) {
            boolean status = false;

            // An empty or null screen name, or a missing client, gives false without calling the
            // client.
            if (!TextUtils.isEmpty(screenName) && client != null) {
                client.data.pushFcmRegistrationId(screenName, showCaptured);
                status = true;
            }

            return status;
        }

        public boolean handlePushIntent(Intent cleverTapIntent) {
            boolean status = false;

            // Needs both a non-null intent and a client; otherwise it returns false without
            // calling the client.
            if (cleverTapIntent != null && client != null) {
                client.pushInstallReferrer(cleverTapIntent);
                status = true;
            }

            return status;
        }

        public boolean pushChargedEvent(HashMap<String, Object> properties) {
            boolean status = false;

            // Sent under the fixed event name "Charged"; a null or empty map, or no client,
            // returns false.
            if (properties != null && properties.size() > 0 && client != null) {
                client.event.push("Charged", properties);
                status = true;
            }

            return status;
        }

        private boolean pushNamedEvent(String name, HashMap<String, Object> properties) {
            boolean status = false;

            // Both dispatch methods below go through here, so their true results depend on all of
            // these checks: a non-empty name, a non-null and non-empty map, and a client.
            if (!TextUtils.isEmpty(name)
                    && properties != null && properties.size() > 0 && client != null) {
                client.event.push(name, properties);
                status = true;
            }

            return status;
        }

        // Event types 1 to 3: login, activation and calls
        public boolean pushCallStatusEvent(int callStatus, AnalyticsEvent profileEvent) {
            boolean status = false;

            // A null event gives false before the switch, so getParams() is never called on it.
            if (profileEvent == null) {
                return status;
            }

            // Example: callStatus 2 sends the params under AnalyticsConstant.reachMeActivation;
            // any value other than 1, 2 or 3 leaves status false.
            switch (callStatus) {
                case 1:
                    status = pushNamedEvent(AnalyticsConstant.reachMeLogin, profileEvent.getParams());
                    break;
                case 2:
                    status = pushNamedEvent(AnalyticsConstant.reachMeActivation, profileEvent.getParams());
                    break;
                case 3:
                    status = pushNamedEvent(AnalyticsConstant.reachMeCalls, profileEvent.getParams());
                    break;
                default:
                    break;
            }

            return status;
        }

        // Event types 4 to 14
        public boolean pushCategoryEvent(int category, HashMap<String, Object> properties) {
            boolean status = false;
            // Maps categories 4 through 14 onto event names from AnalyticsConstant; for example
            // category 14 sends under bundlePurchaseAction. Any other number returns false, and a
            // null properties map is rejected inside pushNamedEvent.
            switch (category) {
                case 4:
                    status = pushNamedEvent(AnalyticsConstant.newCarrier, properties);
                    break;
                case 5:
                    status = pushNamedEvent(AnalyticsConstant.reachMeInvitation, properties);
                    break;
                case 6:
                    status = pushNamedEvent(AnalyticsConstant.permissionDenied, properties);
                    break;
                case 7:
                    status = pushNamedEvent(AnalyticsConstant.reachMeNavigationFlow, properties);
                    break;
                case 8:
                    status = pushNamedEvent(AnalyticsConstant.reachMePushNotification, properties);
                    break;
                case 9:
                    status = pushNamedEvent(AnalyticsConstant.reachMeCallPushNotification, properties);
                    break;
                case 10:
                    status = pushNamedEvent(AnalyticsConstant.reachMeCallRegistration, properties);
                    break;
                case 11:
                    status = pushNamedEvent(AnalyticsConstant.permissionAllowed, properties);
                    break;
                case 12:
                    status = pushNamedEvent(AnalyticsConstant.userAction, properties);
                    break;
                case 13:
                    status = pushNamedEvent(AnalyticsConstant.userRoaming, properties);
                    break;
                case 14:
                    status = pushNamedEvent(AnalyticsConstant.bundlePurchaseAction, properties);
                    break;
                default:
                    break;
            }
            return status;
        }
    }



}
