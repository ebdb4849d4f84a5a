/*
 * Decides whether the device is roaming relative to the country ISO of a given phone number, and
 * reports the outcome through RoamingCallback. doInBackground starts an IP-geolocation request.
 * Its success listener stores the returned country name and code in ConfigurationReader, then
 * either requests a location fix through checkRoamingWithGsmLocation3 or calls
 * checkRoamingWithLocation directly with no location. checkRoamingWithLocation first compares a
 * location-derived or stored country with countryIso; if they agree, it defers to
 * RoamingUtils.computeRoamingState, which fills a two-element result array. The callback's first
 * flag says whether the check completed and the second whether roaming was found.
 */
package com.welravo.instavoice.service.job;

import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.beans.LocationBean;
import com.welravo.instavoice.settings.carrier.CountryInfo;
import com.welravo.instavoice.settings.carrier.LocationHelper;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.CountryRepository;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.TelephonyUtils;

import java.util.TimeZone;

import org.json.JSONObject;

public class CheckRoamingAsyncTask extends AsyncTask {
    /**
     * Receives every outcome. It may be null; each call site checks it first, so null just
     * suppresses reporting.
     */
    private RoamingCallback callback;
    private String phoneNumber;

    /**
     * ISO of the number's home country. It is dereferenced in checkRoamingWithLocation whenever a
     * location fix is present, so it must be non-null on that path.
     */
    private String countryIso;

    public CheckRoamingAsyncTask(RoamingCallback callBackListener, String countryIso, String phoneNumber) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().d("CheckRoamingAsyncTask constructor "
                    + "callBackListener : " + callBackListener
                    + " countryIso : " + countryIso
                    + " phoneNumber : " + phoneNumber);
        }
        this.callback = callBackListener;
        this.countryIso = countryIso;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected Boolean doInBackground(Object[] objArr) {

        Common.fetchCurrentLocationDetails(WelravoApp.getAppContext(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String apiCountryCode = ReachMeCommonUtils.getStringOrNull(response, "countryCode");
                String apiCountry = ReachMeCommonUtils.getStringOrNull(response, "country");
                String queryIp = ReachMeCommonUtils.getStringOrNull(response, "query");
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().d("CheckRoamingAsyncTask IP-API Response " + response.toString());
                }

                // The country name is stored only when present, so a missing field leaves any
                // earlier stored value in place.
                if (!TextUtils.isEmpty(apiCountry)) {
                    ConfigurationReader.getInstance().setIpApiCountry(apiCountry);
                }
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().d("CheckRoamingAsyncTask apiCountryCode " + apiCountryCode + " country " + apiCountry + " number countryIso " + countryIso);
                }

                // Without a country code the response cannot be compared, so the check is reported
                // as completed with no roaming (true, false).
                if (!TextUtils.isEmpty(apiCountryCode)) {
                    CountryInfo countryInfo = RoamingUtils.fromJson(response);
                    ConfigurationReader.getInstance().setIpApiCountryCode(apiCountryCode);
                    String apiCountryIso = Engine.getInstance().getCountryRepository().getIsoForCountryCode(apiCountryCode);

                    // Check if we have usable location
                    if (LocationHelper.isLocationUsable()) {
                        // Request a location fix before checking
                        checkRoamingWithGsmLocation3(countryInfo, apiCountryCode, apiCountryIso, apiCountry, queryIp);
                    } else {

                        // A null location makes checkRoamingWithLocation skip the coordinate
                        // lookup and use the stored-country fallback instead.
                        checkRoamingWithLocation(countryInfo, apiCountryCode, apiCountryIso, apiCountry, queryIp, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onRoamingChecked(true, false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure reports (false, false): the check did not complete.
                if (callback != null) {
                    callback.onRoamingChecked(false, false);
                }
                if (Engine.loggingEnabled) {
                    Engine.getInstance().getAppLogger().d("CheckRoamingAsyncTask : ROAMING DETECTION ERROR. " + error.getMessage());
                }
            }
        }, false);

        return null;
    }

    private void checkRoamingWithLocation(CountryInfo countryInfo, String apiCountryCode, String apiCountryIso, String apiCountry, String queryIp, Location location) {
        int networkType = RoamingUtils.getNetworkType(WelravoApp.getAppContext());
        boolean isAutoTimeZoneEnabled = RoamingUtils.isAutoTimeZoneEnabled(WelravoApp.getAppContext());
        TelephonyUtils.SimInfo dataSimInfo = TelephonyUtils.getInstance().getDataSimInfo(phoneNumber);
        if (Engine.loggingEnabled) {
            Engine.getInstance().getAppLogger().d("CheckRoamingAsyncTask : Roaming Location countryIso : " + countryIso + " phoneNumber : " + phoneNumber);
        }
        // Location-based roaming is decided in one of two ways. With a fix, the coordinates are
        // mapped to a country ISO and compared case-insensitively with countryIso; for example,
        // countryIso "in" against a fix ISO of "US" gives true. Without a fix, a stored value is
        // compared only when location permission is granted, GPS is off and the SIM is ready.
        boolean isRoamingWithLocation = false;
        if (location != null) {
            LocationBean locationBean = ConfigurationReader.getInstance().getLocationByCoords(location.getLatitude(), location.getLongitude());
            String locationiso = Engine.getInstance().getCountryRepository().getIsoForCountryCode(locationBean.getLocCountryCode());
            isRoamingWithLocation = !countryIso.equalsIgnoreCase(locationiso);
        } else if (LocationHelper.hasLocationPermission() && !LocationHelper.isGpsEnabled() && Common.isSimReady(WelravoApp.getAppContext())) {
            String storedCountryCode = Common.getStoredFirstValue();
            if (!TextUtils.isEmpty(storedCountryCode) && !storedCountryCode.equalsIgnoreCase(countryIso)) {
                isRoamingWithLocation = true;
            }
        }

        // A location mismatch skips the IP-based computation and reports roaming directly.
        if (isRoamingWithLocation) {
            if (null != callback) {
                callback.onRoamingChecked(true, true);
            }
            if (Engine.loggingEnabled) {
                Engine.getInstance().getAppLogger().logEvent("CheckRoamingAsyncTask : Roaming Location. ApiCtCode ->" + apiCountryCode);
            }
        } else {
            // computeRoamingState writes its verdict into this array. Both slots start false, so
            // any slot it leaves untouched counts as false.
            boolean[] result = new boolean[]{false, false};
            RoamingUtils.computeRoamingState(apiCountryIso, countryIso, phoneNumber, dataSimInfo, apiCountryCode, getCountryFromTimeZone(), networkType, isAutoTimeZoneEnabled, result);
            // Roaming is reported here only when both flags are set and the IP-derived ISO is
            // non-empty.
            if (!TextUtils.isEmpty(apiCountryIso) && result[0] && result[1]) {
                if (callback != null) {
                    callback.onRoamingChecked(true, true);
                }
                if (Engine.loggingEnabled) {
                    Engine.getInstance().getAppLogger().logEvent("CheckRoamingAsyncTask : ROAMING DETECTED. ->" + apiCountryCode);
                }
            } else {
                if (callback != null) {
                    callback.onRoamingChecked(true, !result[0]);
                }
                if (Engine.loggingEnabled) {
                    Engine.getInstance().getAppLogger().d("CheckRoamingAsyncTask : NO ROAMING DETECTED. ->" + apiCountryCode);
                }
            }
        }
    }

    /**
     * Asks LocationHelper for a fix and runs the location comparison inside its callback, so the
     * outcome comes after doInBackground has already returned.
     */
    private void checkRoamingWithGsmLocation3(final CountryInfo countryInfo,
                                              final String apiCountryCode,
                                              final String apiCountryIso,
                                              final String apiCountry,
                                              final String queryIp) {
        if (Engine.loggingEnabled) {
            WelravoApp.getAppCore().d("ConnectivityReceiver -> checkRoamingWithGsmLocation() ");
        }
        LocationHelper.requestLocation(new LocationHelper.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (Engine.loggingEnabled) {
                    WelravoApp.getAppCore().d("ConnectivityReceiver -> checkRoamingWithGsmLocation() "
                            + "ApiCountry " + apiCountry
                            + " ApiCountryCode " + apiCountryCode
                            + " queryIp " + queryIp);
                }
                checkRoamingWithLocation(countryInfo, apiCountryCode, apiCountryIso, apiCountry, queryIp, location);
            }
        });
    }

    /**
     * Maps the device's default time-zone ID to a country code through CountryRepository. The
     * result is passed to computeRoamingState together with the IP and SIM data.
     */
    private String getCountryFromTimeZone() {
        String countryCodeAPI;
        String iddZone = TimeZone.getDefault().getID();
        countryCodeAPI = CountryRepository.getInstance().getCountryCodeForTimeZone(iddZone);
        return countryCodeAPI;
    }

}
