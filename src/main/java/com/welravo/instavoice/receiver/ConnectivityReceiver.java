/*
 * Reacts to connectivity broadcasts by recording whether the device is online, sharing that state
 * through a local broadcast and passing the change to the VoIP manager when one exists. For a
 * logged-in user, going online also queues engine work and starts a roaming check. The roaming
 * check is a chain of asynchronous callbacks. fetchRoaming2 asks for network location details,
 * then a device location comes from LocationHelper or from a GoogleApiClient (last known fix or
 * live updates). Any location found, or none when location is not usable, goes to
 * proceedRoamCheck2, which shows RoamingAlertDialogActivity for roaming or back-home, or queues a
 * call-forwarding request.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.RoamingAlertDialogActivity;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.instavoice.appcore.ServerResult;
import com.welravo.instavoice.async.ServiceRequest;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.service.ImageDownLoadAsyncTask;
import com.welravo.instavoice.settings.carrier.CountryInfo;
import com.welravo.instavoice.settings.carrier.LocationHelper;
import com.welravo.instavoice.settings.carrier.RoamingUtils;
import com.welravo.instavoice.settings.model.PhoneNumberItem;
import com.welravo.instavoice.utility.Common;
import com.welravo.instavoice.utility.PushNotificationHandler;
import com.welravo.reachme.utils.LogFiles;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.voip.VoipManager;

import app.logging.FileLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class receives broadcasts of connectivity change and then decides
 * whether to enable or disable connectivity in the app.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * Created on the first broadcast this instance handles and reused afterwards; every debug and
	 * error line in onReceive goes through it.
	 */
	private FileLogger logger = null;
	private Engine engine = null;
	/**
	 * Written by connectToGoogleApiClient2 and read later by its connection callbacks and location
	 * listener, so starting another roaming check on the same instance replaces the client the
	 * earlier callbacks will see.
	 */
	private GoogleApiClient googleApiClient = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Defaults to true, so system broadcasts without the extra still notify the VoIP layer;
		// only an explicit false skips notifyConnectivity and notifyNoConnectivity, while the
		// state broadcast and engine events still happen.
		boolean networkUpdateFromPush = true;
		if(intent.hasExtra("is_ntwrk_updt_from_push"))
			networkUpdateFromPush = intent.getBooleanExtra("is_ntwrk_updt_from_push", true);

		try {

			if (logger == null) {
				logger = new FileLogger();
				logger.setTag("ConnectivityReceiver ");
			}

			// Stamped with the current time on every broadcast and reset to 0 below when the
			// device is offline.
			Common.totalDuration = System.currentTimeMillis();

			engine = Engine.getInstance();

			// With no engine nothing can be queued, so handling stops; an engine that is not
			// initialized is only logged and handling goes on.
			if (engine == null) {
				if (Engine.DEBUG)
					logger.error("onReceive() : engine object is null");

				return;

			} else {

				if (!engine.isInitialized()) {
					if (Engine.DEBUG)
						logger.error("onReceive() : engine not initialized");

				}
			}

			String intentAction = intent.getAction();

			// Three actions lead to the same handling: Wi-Fi network state, connectivity change,
			// and the app's own action, which other code can send, optionally with the push extra
			// read above.
			if (intentAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
					|| intentAction
							.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| intentAction
							.equals("com.welravo.instavoice.CONNECTIVITY_RECEIVER")) {

				// Offline path: clears the duration stamp and the enabled flag, queues event (3,
				// 89), notifies VoIP when allowed, then tells local listeners the network is gone.
				if (Common.isDeviceOnline(context) == false) {

					Common.totalDuration = 0;
					Common.enabled = false;

					engine.addEngineEvent(3, 89, null);

					if(networkUpdateFromPush) {
						notifyNoConnectivity(context, intent);
					}

					broadcastNetworkState(false);

				} else {

					// Online path broadcasts the new state before the VoIP notice; the engine work
					// below runs only when the configuration says a user is logged in.
					broadcastNetworkState(true);

					Common.enabled = true;

					if(networkUpdateFromPush) {
						notifyConnectivity(context, intent);
					}

					if (engine.getConfigurationReader().isLoggedIn()) {
						// User is in logged in state.
						Date d = new Date(System.currentTimeMillis());
						String strTimestamp = d.toString();

						if (Engine.DEBUG)
							WelravoApp.getAppCore().debug(
									"onReceive() : sync pending contact "
											+ strTimestamp);

						// Five events of category 1 are queued in this order; the engine decides
						// what each code does, this receiver only enqueues them with no payload.
						engine.addEngineEvent(1, 64, null);

						engine.addEngineEvent(1, 50, null);

						engine.addEngineEvent(1, 65, null);

						engine.addEngineEvent(1, 136, null);

						engine.addEngineEvent(1, 175, null);

						// When a pending flag is stored, the current settings are rebuilt, the
						// flag is set to false on that bean and the bean is saved; a null result
						// or bean leaves the flag as it was.
						if(engine.getConfigurationReader().isActiDeactiUpdatePending()) {
							ServerResult res = Engine.getInstance().getSettingsModel().prepareSettingsResult();
							if(res!= null && res.baseBean!=null){
								UserSettingsBean settingReq = (UserSettingsBean) res.baseBean;
								if(settingReq!=null) {
									settingReq.setActiDeactiUpadte(false);
									Engine.getInstance().getSettingsModel().saveUserSettings(settingReq);
								}
							}
						}

						// Event 159 is queued only when a non-empty pending exchange request is
						// stored.
						if(!TextUtils.isEmpty(engine.getConfigurationReader().getPendingExchangeRequest())){
							engine.addEngineEvent(1, 159, null);
						}

						long tempUpdateTime = engine.getConfigurationReader().getTempUpdateTime();
						long currentTime = System.currentTimeMillis();
						// Ask for the status again when the last update is older than three hours
						// and no status value is stored yet.
						if (tempUpdateTime > 0 && currentTime - tempUpdateTime > 3 * 60 * 60 * 1000 && TextUtils.isEmpty(engine.getConfigurationReader().getStoredStatus())) {

							// Example for the check above: a stored time 4 hours old gives
							// 14,400,000 ms, more than the 10,800,000 ms limit, so this request is
							// queued as event 5; a stored time of 0 never passes, and neither does
							// any case where a status value is already stored.
							ServiceRequest svcReq = new ServiceRequest();
							svcReq.autoCheck = true;
							svcReq.backgroundRequest = true;

							engine.addEngineEvent(1, 5, svcReq);

						}


                        // Missed push events are added, then an image download task is built with
                        // an empty parameter map; the roaming check is started before that task
                        // executes, and both finish later on their own.
                        PushNotificationHandler.addMissedEvents();
						ImageDownLoadAsyncTask imgDwnTask = new ImageDownLoadAsyncTask(1,context);

						HashMap<String,String> map = new HashMap<>();

						// Returns at once; the roaming result arrives through the network and
						// location callbacks.
						fetchRoaming2(context);

						imgDwnTask.execute(map);

					} else {
						if (Engine.DEBUG)
							logger.debug("onReceive() : user is not logged in ");
					}

				}

			}

		} catch (Exception e) {

			// Any exception here is logged and swallowed so the broadcast does not crash the
			// process; flags and events set before the failure stay in place.
			if (Engine.DEBUG)
				logger.error("Exception in onReceive() : " + e.toString());

			e.printStackTrace();
		}

	}

	/**
	 * Reads EXTRA_NO_CONNECTIVITY with a default of false, since the Wi-Fi and app actions may not
	 * carry it, and hands it with the ConnectivityManager to VoipManager only when an instance
	 * already exists; none is created here.
	 */
	private void notifyNoConnectivity(Context context, Intent intent){
		if (Engine.DEBUG)
			android.util.Log.d("ConnectivityReceiver ",
					"reachMeDelagateForNoConnection(), -START");


		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

		try {
			if (VoipManager.isCreated()) {
				if (Engine.DEBUG)
					android.util.Log
							.d("ConnectivityReceiver ",
									"reachMeDelagateForNoConnection(), VoipManager isInstanciated");

				LogFiles.ignoreMessage("ConnectivityReceiver reachMeDelagate(), VoipManager isInstanciated calling connectivityChanged()");

				VoipManager.getInstance().onConnectivityChanged(conManager,
						noConnectivity);
			} else {
				if (Engine.DEBUG)
					android.util.Log
							.d("ConnectivityReceiver ",
									"reachMeDelagateForNoConnection(), VoipManager not instantiated");
				LogFiles.ignoreMessage("ConnectivityReceiver reachMeDelagateForNoConnection(), VoipManager not instantiated");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes the same ConnectivityManager and extra to VoipManager as notifyNoConnectivity does,
	 * only when an instance exists; beyond that it only writes log lines.
	 */
	private void notifyConnectivity(Context context, Intent intent) {

		if (Engine.DEBUG)
			android.util.Log.d("ConnectivityReceiver ",
					"reachMeDelagate(), -START");

		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		Boolean noConnectivity = intent.getBooleanExtra(
				ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		try {
			if (VoipManager.isCreated()) {
				if (Engine.DEBUG)
					android.util.Log.d("ConnectivityReceiver ",
							"reachMeDelagate(), VoipManager isInstanciated");

				LogFiles.ignoreMessage("ConnectivityReceiver reachMeDelagate(), VoipManager isInstanciated calling connectivityChanged()");

				VoipManager.getInstance().onConnectivityChanged(conManager,
						noConnectivity);
			} else {
				if (Engine.DEBUG)
					android.util.Log.d("ConnectivityReceiver ",
							"reachMeDelagate(), VoipManager not instantiated");
				LogFiles.ignoreMessage("ConnectivityReceiver reachMeDelagate(), VoipManager not instantiated");

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Engine.DEBUG)
			android.util.Log.d("ConnectivityReceiver ",
					"reachMeDelagate(), calling findNatType()");

		LogFiles.ignoreMessage("ConnectivityReceiver reachMeDelagate(), calling findNatType()");

		if (Engine.DEBUG)
			android.util.Log.d("ConnectivityReceiver ",
					"reachMeDelagate(), -END");

	}

	/**
	 * Fallback used when LocationHelper returns no location. Once the client connects, a last
	 * known fix is used at once (after disconnecting); otherwise live updates start and the
	 * listener takes the first non-null fix. Suspension and connection failure are only logged, so
	 * in those cases no roaming decision is made.
	 */
	private void connectToGoogleApiClient2(final CountryInfo countryInfo, final String countryCodeString, final String apiCountry, final String queryIp) {

		final LocationListener locationListener= new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore()
							.debug("ConnectivityReceiver -> connectToGoogleApiClient() : onLocationChanged()");

				// Null fixes are ignored; updates keep arriving until a real fix or the 30 second
				// stop in startLocationUpdates3.
				if(location != null) {
					// Stops updates before handing the fix on, so proceedRoamCheck2 runs at most
					// once from this listener per connected client.
					if (googleApiClient != null)
						stopLocationUpdates(googleApiClient, this);

					proceedRoamCheck2(countryInfo,countryCodeString, apiCountry, queryIp, location);
				}
			}
		};

		// Built on the application context and stored in the field, so the anonymous callbacks
		// below read the same client through it.
		googleApiClient = new GoogleApiClient.Builder(WelravoApp.getAppContext())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

					@SuppressWarnings("ResourceType")
					@Override
					public void onConnected(Bundle bundle) {

						if (Engine.DEBUG) {
							WelravoApp
									.getAppCore()
									.debug("ConnectivityReceiver -> connectToGoogleApiClient() : GoogleApiClient->onConnected()");
						}

						Location newLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
						if (newLocation == null) {
							startLocationUpdates3(googleApiClient, locationListener);
						} else {
							googleApiClient.disconnect();
							proceedRoamCheck2(countryInfo, countryCodeString, apiCountry, queryIp, newLocation);
						}
					}

					@Override
					public void onConnectionSuspended(int i) {

						if (Engine.DEBUG) {
							WelravoApp
									.getAppCore()
									.debug("ConnectivityReceiver -> connectToGoogleApiClient() : GoogleApiClient->onConnectionSuspended()");
						}
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult connectionResult) {

						if (Engine.DEBUG) {
							WelravoApp
									.getAppCore()
									.debug("ConnectivityReceiver -> connectToGoogleApiClient() : GoogleApiClient->onConnectionFailed()");
						}
					}

				})
				.build();
		googleApiClient.connect();
	}

	/**
	 * Starts the roaming check: asks Common for current location details and, on a response, takes
	 * countryCode, country and query from the JSON and builds a CountryInfo from it. If
	 * LocationHelper says a location can be used, a device fix is sought first; otherwise the
	 * check goes on with no location. A network error is only logged and ends the check.
	 */
	@SuppressWarnings("deprecation")
	public void fetchRoaming2(final Context context) {

		if (Engine.DEBUG)
			WelravoApp.getAppCore().debug("ConnectivityReceiver -> fetchRoaming() ");

		Common.fetchCurrentLocationDetails(context, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				CountryInfo countryInfo = RoamingUtils.fromJson(response);
				final String countryCodeString = ReachMeCommonUtils.getStringOrNull(response, "countryCode");
				final String apiCountry = ReachMeCommonUtils.getStringOrNull(response, "country");
				final String queryIp = ReachMeCommonUtils.getStringOrNull(response, "query");

				if (Engine.DEBUG){
					WelravoApp.getAppCore().debug("ConnectivityReceiver IP-API Response " + response.toString());
					WelravoApp.getAppCore().debug("ConnectivityReceiver -> ApiCountry " + apiCountry + " ApiCountryCode " + countryCodeString + " queryIp " + queryIp);
				}
				if (LocationHelper.isLocationUsable()) {
					checkRoamingWithGsmLocation2(countryInfo, countryCodeString, apiCountry,queryIp);
				} else {
					proceedRoamCheck2(countryInfo, countryCodeString, apiCountry, queryIp, null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (Engine.DEBUG) {
					Engine.getInstance().getAppLogger().debug("ROAMING DETECTION ERROR. " + error.getMessage());
				}
			}
		});
	}

	/**
	 * Stops location updates for the given listener.
	 * @param  googleApiClient Connected Google API client.
	 * @param locationListener Listener whose updates are removed.
	 */
	public void stopLocationUpdates(GoogleApiClient googleApiClient, LocationListener locationListener) {
		// Acts only on a connected client: removes the listener, then disconnects. Both the first
		// fix and the 30 second timer call this; whichever comes second finds the client
		// disconnected and does nothing.
		if(googleApiClient!=null && googleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
			googleApiClient.disconnect();
		}
	}

	/**
	 * Builds a call-forwarding request for a number whose back-home alert is not shown. The
	 * carrier's USSD string is parsed as JSON for cf_async; an empty string or bad JSON leaves it
	 * false. Voicemail numbers get mode "H" with action "switch", all others mode "I" with action
	 * "disable"; the request is queued as event 165 in "auto" mode.
	 */
	private void updateCallForwarding(PhoneNumberItem phoneNumberItem){

		String ussdString = null;
		CarrierResp responseBean = Engine.getInstance().getCarrierDataManager().getCarrierForNumber(phoneNumberItem.getFormattedNumber());
		if(responseBean!=null){
			ussdString = responseBean.getUssd_string();
		}

		boolean cfAsync = false;
		if (!TextUtils.isEmpty(ussdString)) {
			try {
				cfAsync = Common.getBooleanOrDefault(new JSONObject(ussdString), "cf_async");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		ServiceRequest svcReq = new ServiceRequest();
		svcReq.phone = phoneNumberItem.getFormattedNumber();

		String gloalNumberCallForwarding = null;
		String action = null;


		if(phoneNumberItem.isVoicemail()){
			gloalNumberCallForwarding = "H";
			action = "switch";
		}else{
			gloalNumberCallForwarding = "I";
			action = "disable";
		}

		svcReq.action = action;
		svcReq.mode = gloalNumberCallForwarding;
		svcReq.async = cfAsync;
		svcReq.reqMode = "auto";

		Engine.getInstance().addEngineEvent(1, 165, svcReq);
	}

	/**
	 * Asks LocationHelper for a fix; a null result falls back to the Google API client, a real fix
	 * goes straight to proceedRoamCheck2.
	 */
	private void checkRoamingWithGsmLocation2(final CountryInfo countryInfo, final String countryCodeString, final String apiCountry, final String queryIp) {
		if (Engine.DEBUG)
			WelravoApp.getAppCore().debug(
					"ConnectivityReceiver -> checkRoamingWithGsmLocation() ");

		LocationHelper.requestLocation(new LocationHelper.LocationCallback() {
			@Override
			public void onLocation(Location location) {
				if (Engine.DEBUG)
					WelravoApp.getAppCore().debug(
							"ConnectivityReceiver -> checkRoamingWithGsmLocation() ApiCountry " + apiCountry+ " ApiCountryCode " + countryCodeString + " queryIp " + queryIp);

				if (location == null) {
					connectToGoogleApiClient2(countryInfo,countryCodeString, apiCountry, queryIp);
				} else {
					proceedRoamCheck2(countryInfo,countryCodeString, apiCountry, queryIp, location);
				}
			}
		});
	}

	/**
	 * Requests high-accuracy fixes every 5 seconds and schedules a one-time stop after 30 seconds
	 * on a private single-thread scheduler.
	 */
	protected void startLocationUpdates3(final GoogleApiClient googleApiClient, final LocationListener locationListener) {

		if (Engine.DEBUG)
			WelravoApp.getAppCore()
					.debug("ConnectivityReceiver -> startLocationUpdates()");

		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(5000L);
		locationRequest.setFastestInterval(5000L);

		LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
				locationRequest, locationListener);
		// Give up on location updates after 30 seconds
		ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
		ses.schedule(new Runnable() {
			@Override
			public void run() {
				if (googleApiClient != null)
					stopLocationUpdates(googleApiClient, locationListener);
			}
		}, 30, TimeUnit.SECONDS);
		// shutdown() lets the already scheduled delayed stop still run, by the default policy of a
		// scheduled executor, and lets the thread end after it, so no scheduler is left alive.
		ses.shutdown();

	}

	/**
	 * Final step of every roaming check that gets this far. It stores the API country code, maps
	 * it to a country code and checks for a roaming number first; a roaming alert shows only when
	 * the alert interval has passed and no roaming enable or disable time is recorded. If no alert
	 * is shown, it checks for a back-home number, which either opens the alert dialog or queues a
	 * call-forwarding change.
	 */
	private void proceedRoamCheck2(CountryInfo countryInfo, String countryCodeString, String apiCountry, String queryIp, Location location) {

		ConfigurationReader config = Engine.getInstance().getConfigurationReader();
		Context context = WelravoApp.getAppContext();
		config.setApiCountryCode(countryCodeString);
		String countryCode = Engine.getInstance().getConfigurationReader()
				.getCountryCode(countryCodeString);

		if (Engine.DEBUG)
			WelravoApp.getAppCore().debug("ConnectivityReceiver -> proceedRoamCheck() ApiCountry " + apiCountry + " ApiCountryCode " + countryCodeString + " CountryCode " + countryCode + " queryIp " + queryIp);


		PhoneNumberItem phoneNumberItem = RoamingUtils.getRoamingPhoneItem2(true, WelravoApp.getAppContext(), countryCode, countryCodeString, countryInfo, location);
		if (phoneNumberItem != null) {
			long lastRoamActTime = config.getLastRoamActi();
			// Current time is taken in seconds, so the stored last-alert time and
			// ROAM_ALERT_INTERVAL are compared as seconds. Example: a stored 1,000 and a current
			// 5,000 give 4,000, which passes only if the interval is below 4,000; a stored 0
			// always passes.
			long currentTime = TimeUnit.MILLISECONDS.toSeconds(System
					.currentTimeMillis());

			if (Engine.DEBUG) {
				WelravoApp.getAppCore().debug(
						"ConnectivityReceiver -> proceedRoamCheck() lastRoamActTime " + lastRoamActTime + " currentTime " + currentTime);
			}

			if (lastRoamActTime == 0
					|| currentTime - lastRoamActTime > ConfigurationReader.ROAM_ALERT_INTERVAL) {

				if(!hasRecentRoamingActivity(config)) {
					if (Engine.DEBUG)
						WelravoApp.getAppCore().debug(
								"ConnectivityReceiver -> proceedRoamCheck() RoamingPhoneItem found");

					String carrier;
					// The dialog's carrier label falls back to the country name when the item has
					// no carrier.
					if (!TextUtils.isEmpty(phoneNumberItem.getCarrier())) {
						carrier = phoneNumberItem.getCarrier();
					} else {
						carrier = phoneNumberItem.getCountryName();
					}

					// Started from the application context rather than an activity, which is why
					// FLAG_ACTIVITY_NEW_TASK is added before startActivity.
					Intent intent = new Intent(context,
							RoamingAlertDialogActivity.class);

					intent.putExtra("CARRIERNAME", carrier);
					intent.putExtra("COUNTRY_NAME", phoneNumberItem.getNetworkName());
					intent.putExtra("key_phone_number_item", phoneNumberItem);
					intent.putExtra("PHNUM", phoneNumberItem.getPhoneNumber());
					intent.putExtra("INTL_ROAM", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

					// Returning here skips the back-home check, so one call shows at most one
					// dialog.
					return;
				}
			}
		}

		// Reached when there is no roaming item, the alert interval has not passed, or roaming
		// activity is already recorded.
		PhoneNumberItem backToHomePhoneNumberItem = RoamingUtils.getBackToHomePhoneItem2(true, WelravoApp.getAppContext(), countryCode, countryCodeString, countryInfo, location);
		if (backToHomePhoneNumberItem != null) {

			if (Engine.DEBUG)
				WelravoApp.getAppCore().debug(
						"ConnectivityReceiver -> proceedRoamCheck() BackHomePhoneNumberItem found");

			long lastBackHomeTime = config.getLastBackHome();
			long currentTime = TimeUnit.MILLISECONDS.toSeconds(System
					.currentTimeMillis());

			if (Engine.DEBUG) {
				WelravoApp.getAppCore().debug(
						"ConnectivityReceiver -> proceedRoamCheck() lastBackHomeTime " + lastBackHomeTime + " currentTime " + currentTime);
			}

				// Numbers that pass isOttSupported get the alert dialog with INTL_ROAM false; the
				// rest get a queued call-forwarding update and no dialog.
				if (Common.isOttSupported(backToHomePhoneNumberItem.getPhoneNumber())) {

					String carrier;
					if (!TextUtils.isEmpty(backToHomePhoneNumberItem.getCarrier())) {
						carrier = backToHomePhoneNumberItem.getCarrier();
					} else {
						carrier = backToHomePhoneNumberItem.getCountryName();
					}

					Intent intent = new Intent(context,
							RoamingAlertDialogActivity.class);

					intent.putExtra("CARRIERNAME", carrier);
					intent.putExtra("COUNTRY_NAME",
							backToHomePhoneNumberItem.getNetworkName());
					intent.putExtra("key_phone_number_item",
							backToHomePhoneNumberItem);
					intent.putExtra("PHNUM", backToHomePhoneNumberItem
							.getPhoneNumber());
					intent.putExtra("INTL_ROAM", false);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					updateCallForwarding(backToHomePhoneNumberItem);
				}
		}

	}

	/**
	 * True when either the roaming enable time or the roaming disable time is greater than 0; two
	 * values of 0 or below mean no recorded activity.
	 */
	static boolean hasRecentRoamingActivity(ConfigurationReader config){
		return  (config.getRoamingEnableTime()>0 || config.getRoamingDisableTime()>0)? true : false;
	}

	/**
	 * Sends a local broadcast whose action and boolean extra key are both
	 * HomeActivity.networkStatusKey; only receivers registered with LocalBroadcastManager in this
	 * process get it.
	 */
	private void broadcastNetworkState(boolean isNetworkAvailable){
		Intent intent = new Intent();
		intent.putExtra(HomeActivity.networkStatusKey,isNetworkAvailable);
		intent.setAction(HomeActivity.networkStatusKey);
		LocalBroadcastManager.getInstance(WelravoApp.getAppContext()).sendBroadcast(intent);
	}
}
