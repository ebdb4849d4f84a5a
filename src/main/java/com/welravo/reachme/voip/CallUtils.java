/*
 * Static helpers that read the Linphone core's current calls and decide whether the device's
 * active network is fit for VoIP. getCallsInStates filters the list from getCalls, and
 * isNetworkAvailable combines connectivity with the slow-mobile check below.
 */
package com.welravo.reachme.voip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.linphone.core.Call;
import org.linphone.core.Core;

public final class CallUtils {
    public static final List<Call> getCalls(Core core) {
        // Copies the core's call array into a new mutable list, so callers may change the result
        // freely.
        return new ArrayList<>(Arrays.asList(core.getCalls()));
    }

    public static final List<Call> getCallsInStates(Core core, Collection<Call.State> states) {
        final ArrayList<Call> list = new ArrayList<Call>();
        final List<Call> calls = getCalls(core);
        for (final Call call : calls) {
            // A call is kept when its state is in states; an empty collection yields an empty
            // list.
            if (states.contains(call.getState())) {
                list.add(call);
            }
        }
        return list;
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("ConstantConditions") final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // False when there is no active network, it is not connected, or it is a mobile link of a
        // slow subtype.
        return ((networkInfo != null) && networkInfo.isConnected() && isAllowedNetwork(networkInfo.getType(), networkInfo.getSubtype()));
    }

    // Mobile connections on GPRS, EDGE or iDEN are too slow for VoIP
    private static boolean isAllowedNetwork(int type, int subtype) {
        return (type != ConnectivityManager.TYPE_MOBILE) || ((subtype != TelephonyManager.NETWORK_TYPE_GPRS)
                && (subtype != TelephonyManager.NETWORK_TYPE_EDGE)
                && (subtype != TelephonyManager.NETWORK_TYPE_IDEN));
    }
}
