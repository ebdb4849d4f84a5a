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
     * A new user signed up and in on this device's SIM (operator 40445 "Airtel"), who picked that
     * carrier in the app's carrier picker, as the number's settings screen opens it.
     */
    public static TestAccounts.Account userWithCarrier() {
        TestApp.device();
        // A number the server has not seen: its log only grows.
        String national = String.format("9551%06d", TestAccounts.count(""));
        insert("40445", "Airtel", "in", "+91" + national);
        TestAccounts.Account me = TestAccounts.signUp(national);
        // Signed in on this device: the server learns the SIM's carrier.
        TestAccounts.signIn(me);
        Activity operators = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SelectOperatorActivity.class)
                .putExtra("ISCLICKED", true).putExtra("PHONENUMBER", me.number).putExtra("COUNTRYCODE", "091")
                .putExtra("MCCMNCBASED", false).putExtra("key_onboarding_flow", false));
        ListView operatorList = operators.findViewById(R.id.operator_list);
        TestAccounts.waitFor("the operators", () -> operatorList.getAdapter() != null);
        shadowOf(operatorList).performItemClick(0);
        Activity carriers = TestApp.follow(operators);
        ListView carrierList = carriers.findViewById(R.id.carrier_list);
        TestAccounts.waitFor("the carriers", () -> carrierList.getAdapter() != null);
        shadowOf(carrierList).performItemClick(0);
        carriers.findViewById(R.id.confirm_carrier_btn).performClick();
        return me;
    }
}
