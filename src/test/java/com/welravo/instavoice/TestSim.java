package com.welravo.instavoice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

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
}
