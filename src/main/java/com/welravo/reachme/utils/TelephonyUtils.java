/*
 * Collects SIM and network details from the Android telephony services into SimInfo records and
 * derives roaming decisions from them. A lazily created single instance fills two static manager
 * references; getAllSimInfo builds one record per active subscription on API 22 and later, and
 * falls back to the single default-SIM record from getSimInfo when that yields nothing or fails.
 * Both builders parse operator codes through parseMccMnc and mark international roaming through
 * isSimChanged, which compares the SIM country with a country code saved in ConfigurationReader.
 * hasRoamingSim and getDataSimInfo consume the list from getAllSimInfo and skip null entries,
 * which the fallback can produce.
 */
package com.welravo.reachme.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.utility.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class TelephonyUtils {
    /**
     * Both managers are static and set only by the private constructor, so the helpers that read
     * them rely on getInstance having run; subscriptionManager stays null below API 22.
     */
    private static SubscriptionManager subscriptionManager;
    private static TelephonyManager telephonyManager;
    private static TelephonyUtils instance;

    /**
     * Inner, non-static class, so records are created only inside this class's instance methods.
     * Numeric codes stay 0 when unknown.
     */
    public class SimInfo {
        private String displayName;
        private String mobileNumber;
        private String simOperatorName;
        private String simOperatorIso;
        private int simMcc;
        private int simMnc;
        private String networkOperatorName;
        private String networkOperatorIso;
        private int networkMcc;
        private int networkMnc;
        private int simState;
        private boolean roaming;
        private boolean internationalRoaming;
        private boolean dataRoamingEnabled;
        private String subscriptionId;
        /**
         * -1 marks a record whose slot was never set, such as the fallback record from getSimInfo,
         * which carries no slot information.
         */
        private int simSlotIndex = -1;

        public String getDisplayName() {
            return displayName;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public String getNetworkOperatorIso() {
            return networkOperatorIso;
        }

        public String getSimOperatorIso() {
            return simOperatorIso;
        }

        public int getNetworkMcc() {
            return networkMcc;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public int getSimMcc() {
            return simMcc;
        }

        public int getSimSlotIndex() {
            return simSlotIndex;
        }

        public boolean isInternationalRoaming() {
            return internationalRoaming;
        }

        public boolean isRoaming() {
            return roaming;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setNetworkMcc(int networkMcc) {
            this.networkMcc = networkMcc;
        }

        public void setNetworkMnc(int networkMnc) {
            this.networkMnc = networkMnc;
        }

        public void setNetworkOperatorIso(String networkOperatorIso) {
            this.networkOperatorIso = networkOperatorIso;
        }

        public void setNetworkOperatorName(String networkOperatorName) {
            this.networkOperatorName = networkOperatorName;
        }

        public void setSimMcc(int simMcc) {
            this.simMcc = simMcc;
        }

        public void setSimMnc(int simMnc) {
            this.simMnc = simMnc;
        }

        public void setSimOperatorIso(String simOperatorIso) {
            this.simOperatorIso = simOperatorIso;
        }

        public void setSimOperatorName(String simOperatorName) {
            this.simOperatorName = simOperatorName;
        }

        public void setSimSlotIndex(int simSlotIndex) {
            this.simSlotIndex = simSlotIndex;
        }

        public void setSimState(int simState) {
            this.simState = simState;
        }

        public void setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        public void setDataRoamingEnabled(boolean dataRoamingEnabled) {
            this.dataRoamingEnabled = dataRoamingEnabled;
        }

        public void setRoaming(boolean isRoaming) {
            this.roaming = isRoaming;
        }

        public void setInternationalRoaming(boolean isRoaming) {
            this.internationalRoaming = isRoaming;
        }

        @Override
        public String toString() {
            return "displayName: " + this.displayName + ", mobileNumber: " + this.mobileNumber + ", simOperatorName: " + this.simOperatorName + ", simOperatorIso: " + this.simOperatorIso + ", networkOperatorName: " + this.networkOperatorName + ", networkOperatorIso: " + this.networkOperatorIso + ", simMcc: " + String.valueOf(this.simMcc) + ", simMnc: " + String.valueOf(this.simMnc) + ", networkMcc: " + String.valueOf(this.networkMcc) + ", networkMnc: " + String.valueOf(this.networkMnc) + ", simState: " + String.valueOf(this.simState) + ", isRoaming: " + String.valueOf(this.roaming) + ", isInternationalRoaming: " + String.valueOf(this.internationalRoaming) + ", isDataRoamingEnabled: " + String.valueOf(this.dataRoamingEnabled) + ", subscriptionId: " + this.subscriptionId + ", simSlotIndex: " + String.valueOf(this.simSlotIndex);
        }
    }

    /**
     * Each manager is looked up only while still null, so a later construction keeps existing
     * references.
     */
    private TelephonyUtils() {
        Context context = WelravoApp.getAppContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && subscriptionManager == null) {
            subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static TelephonyUtils getInstance() {
        if (instance == null) {
            instance = new TelephonyUtils();
        }
        return instance;
    }

    private static int[] getSimMccMnc() {
        return parseMccMnc(telephonyManager.getSimOperator());
    }

    private static int[] getNetworkMccMnc() {
        return parseMccMnc(telephonyManager.getNetworkOperator());
    }

    // The first three digits of the operator code are the MCC, the rest is the MNC.
    private static int[] parseMccMnc(String operator) {
        // Both slots stay 0 unless both parts parse: "310260" gives {310, 260} and "40445" gives
        // {404, 45}, while an empty value, the text "null" or a code with non-digits gives {0, 0}.
        int[] result = new int[2];
        int mcc = 0;
        int mnc = 0;
        if (!(TextUtils.isEmpty(operator) || operator.equalsIgnoreCase("null"))) {
            try {
                mcc = Integer.parseInt(operator.substring(0, 3));
                mnc = Integer.parseInt(operator.substring(3));
                result[0] = mcc;
                result[1] = mnc;
            } catch (NumberFormatException e) {
                if (Engine.DEBUG) {
                    WelravoApp.getAppCore().d("TelephonyUtilty -> getMccMnc() NumberFormatException " + e.getMessage());
                }
            }
        }
        return result;
    }

    public SimInfo getSimInfo() {
        // Needs the telephony manager and either permission set; otherwise null is returned, which
        // getAllSimInfo may then place in its list.
        if (telephonyManager != null && (PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.phonePermissions) || PermissionUtil.hasPermissions(WelravoApp.getAppContext(), PermissionUtil.phoneNumberPermissions))) {
            int[] simInfoArray;
            int[] networkInfoArray;
            SimInfo simInfo = new SimInfo();
            simInfo.setMobileNumber(telephonyManager.getLine1Number());
            simInfo.setSimOperatorName(telephonyManager.getSimOperatorName());
            simInfo.setSimOperatorIso(telephonyManager.getSimCountryIso());
            simInfo.setNetworkOperatorName(telephonyManager.getNetworkOperatorName());
            simInfo.setNetworkOperatorIso(telephonyManager.getNetworkCountryIso());
            simInfoArray = getSimMccMnc();
            simInfo.setSimMcc(simInfoArray[0]);
            simInfo.setSimMnc(simInfoArray[1]);
            networkInfoArray = getNetworkMccMnc();
            simInfo.setNetworkMcc(networkInfoArray[0]);
            simInfo.setNetworkMnc(networkInfoArray[1]);
            simInfo.setSimState(telephonyManager.getSimState());
            simInfo.setRoaming(telephonyManager.isNetworkRoaming());
            // From API 29 the default subscription id is stored; older versions store the
            // subscriber id, which need not be all digits, so readers must check before parsing
            // it.
            simInfo.setSubscriptionId(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? String.valueOf(SubscriptionManager.getDefaultSubscriptionId()) : telephonyManager.getSubscriberId());
            // Must follow setRoaming and setSimOperatorIso, because it reads both values back from
            // the record.
            simInfo.setInternationalRoaming(isSimChanged(simInfo.isRoaming(), simInfo.getSimOperatorIso()));
            return simInfo;
        }
        return null;
    }

    /**
     * True if any record is internationally roaming; otherwise, with two or more records, true
     * when the first two SIM countries differ ignoring case, e.g. "in" and "AE". A single SIM that
     * is not internationally roaming gives false.
     */
    public boolean hasRoamingSim() {
        List<SimInfo> mSimList = getAllSimInfo();
        if (mSimList != null) {
            for (SimInfo mSimInfo : mSimList) {
                if (mSimInfo != null && mSimInfo.isInternationalRoaming()) {
                    return true;
                }
            }
            if (mSimList.size() > 1) {
                return !mSimList.get(0).getSimOperatorIso().equalsIgnoreCase(mSimList.get(1).getSimOperatorIso());
            }
        }
        return false;
    }

    public List<SimInfo> getAllSimInfo() {
        int[] networkInfoArray;
        List<SimInfo> mSimList = new ArrayList();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Only active subscriptions are listed; a null or empty list leaves mSimList empty
                // and leads to the fallback.
                List<SubscriptionInfo> active = subscriptionManager.getActiveSubscriptionInfoList();
                if (active != null && active.size() > 0) {
                    for (SubscriptionInfo subscriptionInfo : active) {
                        if (subscriptionInfo != null) {
                            SimInfo simInfo = new SimInfo();
                            // String.valueOf turns a null display or carrier name into the text
                            // "null" rather than null.
                            simInfo.setDisplayName(String.valueOf(subscriptionInfo.getDisplayName()));
                            simInfo.setMobileNumber(subscriptionInfo.getNumber());
                            simInfo.setSimOperatorName(String.valueOf(subscriptionInfo.getCarrierName()));
                            simInfo.setSimOperatorIso(subscriptionInfo.getCountryIso());
                            simInfo.setSimMcc(subscriptionInfo.getMcc());
                            simInfo.setSimMnc(subscriptionInfo.getMnc());
                            // TelephonyManager here answers for the default subscription, so
                            // network operator details and SIM state are copied only into the
                            // slot-0 record; other slots keep null names and 0 codes.
                            if (subscriptionInfo.getSimSlotIndex() == 0) {
                                simInfo.setNetworkOperatorName(telephonyManager.getNetworkOperatorName());
                                simInfo.setNetworkOperatorIso(telephonyManager.getNetworkCountryIso());
                                networkInfoArray = getNetworkMccMnc();
                                simInfo.setNetworkMcc(networkInfoArray[0]);
                                simInfo.setNetworkMnc(networkInfoArray[1]);
                                simInfo.setSimState(telephonyManager.getSimState());
                            }
                            boolean isDataRoamingEnabled = false;
                            simInfo.setRoaming(subscriptionManager.isNetworkRoaming(subscriptionInfo.getSubscriptionId()));
                            // getDataRoaming returns 1 when data roaming is enabled for the
                            // subscription; any other value counts as disabled.
                            if (subscriptionInfo.getDataRoaming() == 1) {
                                isDataRoamingEnabled = true;
                            }
                            simInfo.setDataRoamingEnabled(isDataRoamingEnabled);
                            simInfo.setSubscriptionId(String.valueOf(subscriptionInfo.getSubscriptionId()));
                            simInfo.setSimSlotIndex(subscriptionInfo.getSimSlotIndex());
                            // From API 26 the per-slot SIM state replaces the default value set
                            // for slot 0 above, so each record gets its own slot's state.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                simInfo.setSimState(telephonyManager.getSimState(subscriptionInfo.getSimSlotIndex()));
                            }
                            simInfo.setInternationalRoaming(isSimChanged(simInfo.isRoaming(), simInfo.getSimOperatorIso()));
                            mSimList.add(simInfo);
                        }
                    }
                }
                // A non-empty list returns here; below API 22, with no active subscriptions, or
                // after an exception clears partial results, control reaches the fallback below.
                if (mSimList.size() > 0) {
                    return mSimList;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mSimList.clear();
        }
        // Fall back to the default SIM when no subscription info is available.
        mSimList.add(getSimInfo());
        return mSimList;
    }

    // Roaming counts as international when the saved detected country differs from the SIM's country.
    private boolean isSimChanged(boolean roaming, String simOperatorIso) {
        // False when not roaming, when the SIM country is empty, or when no country was saved.
        // Roaming with SIM country "in" and saved "AE" gives true; saved "IN" gives false, since
        // case is ignored.
        if (roaming && !TextUtils.isEmpty(simOperatorIso)) {
            String savedDetectedCountry = ConfigurationReader.getInstance().getIpApiCountryCode();
            if (!TextUtils.isEmpty(savedDetectedCountry)) {
                // XOR with true negates the comparison.
                return true ^ savedDetectedCountry.equalsIgnoreCase(simOperatorIso);
            }
        }
        return false;
    }

    public SimInfo getDataSimInfo(String dialedNumber) {
        // A null or empty dialed number returns null before any SIM lookup.
        if (TextUtils.isEmpty(dialedNumber)) {
            return null;
        }
        List<SimInfo> mSimList = getAllSimInfo();
        SimInfo mSim = null;
        if (mSimList != null && mSimList.size() > 0) {
            if (!dialedNumber.startsWith("+")) {
                dialedNumber = "+".concat(dialedNumber);
            }
            // From API 24 the record whose numeric subscription id equals the default data
            // subscription is picked; empty or non-digit ids are skipped so parseLong cannot
            // throw. The loop has no break, so the last match wins, and no match returns null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId();
                for (int i = 0; i < mSimList.size(); i++) {
                    SimInfo mSimInfoItem = mSimList.get(i);
                    if (mSimInfoItem != null && !TextUtils.isEmpty(mSimInfoItem.getSubscriptionId()) && TextUtils.isDigitsOnly(mSimInfoItem.getSubscriptionId()) && new Long((long) defaultDataSubId).longValue() == Long.parseLong(mSimInfoItem.getSubscriptionId())) {
                        mSim = mSimInfoItem;
                    }
                }
            } else {
                // Older versions take the first record, which can be null when the list came from
                // the fallback.
                mSim = mSimList.get(0);
            }
        }
        return mSim;
    }
}
