package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/** The test device's SIM card, as the telephony services report it. */
public final class TestSim {

    private TestSim() {
    }

    /** One ready SIM of the operator (MCC+MNC, e.g. "40445"), holding the number (E.164). */
    public static void insert(String mccMnc, String operatorName, String countryIso, String number) {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator(mccMnc);
        shadowOf(tm).setSimOperatorName(operatorName);
        shadowOf(tm).setSimCountryIso(countryIso);
        shadowOf(tm).setNetworkOperator(mccMnc);
        shadowOf(tm).setNetworkOperatorName(operatorName);
        shadowOf(tm).setNetworkCountryIso(countryIso);
        shadowOf(tm).setLine1Number(number);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(sm).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                .setDisplayName(operatorName).setCarrierName(operatorName).setNumber(number).setCountryIso(countryIso)
                .setMcc(mccMnc.substring(0, 3)).setMnc(mccMnc.substring(3)).buildSubscriptionInfo());
    }

    /**
     * A new user signed up and in on this device's SIM (operator 40445 "Airtel"), on a number of
     * these first digits that the server has not seen (its log only grows).
     */
    public static TestAccounts.Account userOnSim(String firstDigits) {
        TestApp.device();
        String national = String.format(firstDigits + "%06d", TestAccounts.count(""));
        insert("40445", "Airtel", "in", "+91" + national);
        TestAccounts.Account me = TestAccounts.signUp(national);
        // Signed in on this device: the server learns the SIM's carrier.
        TestAccounts.signIn(me);
        return me;
    }

    /** The app's carrier picker for the number, as the number's screens open it. */
    public static Activity carrierPicker(String number, String countryCode) {
        return TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectOperatorActivity.class)
                .putExtra("ISCLICKED", true).putExtra("PHONENUMBER", number).putExtra("COUNTRYCODE", countryCode)
                .putExtra("MCCMNCBASED", false).putExtra("key_onboarding_flow", false));
    }

    /** Picks the first operator and its first carrier in the carrier picker and confirms; the carrier screen. */
    public static Activity pickCarrier(Activity operators) {
        ListView operatorList = operators.findViewById(R.id.operator_list);
        TestAccounts.waitFor("the operators", () -> operatorList.getAdapter() != null);
        shadowOf(operatorList).performItemClick(0);
        Activity carriers = TestApp.follow(operators);
        ListView carrierList = carriers.findViewById(R.id.carrier_list);
        TestAccounts.waitFor("the carriers", () -> carrierList.getAdapter() != null);
        shadowOf(carrierList).performItemClick(0);
        carriers.findViewById(R.id.confirm_carrier_btn).performClick();
        return carriers;
    }

    /** Picks the carrier as {@link #pickCarrier} does, and waits for it to be saved. */
    public static void pickCarrierSaved(Activity operators) {
        TestAccounts.waitFor("the carrier saved", pickCarrier(operators)::isFinishing);
    }

    /**
     * A new user on this device's SIM who picked that carrier in the app's carrier picker, as the
     * number's settings screen opens it.
     */
    public static TestAccounts.Account userWithCarrier() {
        TestAccounts.Account me = userOnSim("9551");
        pickCarrier(carrierPicker(me.number, "091"));
        return me;
    }
}
