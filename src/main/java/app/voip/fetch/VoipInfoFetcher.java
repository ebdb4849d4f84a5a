/*
 * Posts the VoIP settings request to the server and turns the reply into stored settings and
 * observer events. The response listener saves the user id, token and port, then restarts the VoIP
 * service only when the returned address differs from the stored one. Every event it sends to
 * observers is a StatusEvent carrying the caller's type. Network failures clear the fetched flag
 * in the configuration and report an error event.
 */
package app.voip.fetch;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;
import com.welravo.reachme.utils.AppConfig;
import com.welravo.reachme.utils.ReachMeCommonUtils;
import com.welravo.reachme.utils.ResponseKeys;
import com.welravo.reachme.utils.VoipFcmManager;

import app.request.payload.ApiRequests;
import app.request.payload.JsonPayload;
import app.volley.net.StatusEvent;

import org.json.JSONObject;

public class VoipInfoFetcher extends ChangeObservable {


	private static final String TAG = VoipInfoFetcher.class.getSimpleName();

	public void fetchVoipInfo(final int type, final Context context) {
		JsonPayload payload = ApiRequests.voipSettingsRequest();
		if (Engine.loggingEnabled)
			Log.d(TAG, "FetchVoipInfo  Request --->");

		ReachMeCommonUtils.sendPostRequest(context, Request.Method.POST, ConfigurationReader.getIvServerUrl(), payload,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (Engine.loggingEnabled)
							Log.d(TAG, "Voip info Response fetching");

						// A reply that arrives after logout is dropped without notifying
						// observers.
						if (!Engine.getInstance().isLoggedIn())
							return;


						if (!response.has(ResponseKeys.statusKey) || !ReachMeCommonUtils.isResponseOk(response)) {
							notifyObservers(new StatusEvent(type, true, ReachMeCommonUtils.getResponseMessage(response, context)));
							return;
						}

						try {
							// User id, token and port are stored before the address checks, so
							// they are updated even when the method returns early below.
							JSONObject userInfo = ReachMeCommonUtils.getJsonObjectOrNull(response, "user_info");
							AppConfig.setUserId(ReachMeCommonUtils.getStringOrNull(userInfo, "user_id"));
							AppConfig.setUserToken(ReachMeCommonUtils.getStringOrNull(userInfo, "pwd"));

							JSONObject voipInfo = ReachMeCommonUtils.getJsonObjectOrNull(response, "voip_info");
							AppConfig.setPort(ReachMeCommonUtils.getStringOrNull(voipInfo, "port"));

							final String ip = ReachMeCommonUtils.getStringOrNull(voipInfo, "ip");
							// An empty or missing address ends the handler with no event sent to
							// observers.
							if (TextUtils.isEmpty(ip)) {
								if (Engine.loggingEnabled)
									Log.d(TAG, "parseIpnPort Rteurning Fetch 1");
								return;
							}
							// Nothing to restart when the VoIP server address is unchanged
							if (!TextUtils.isEmpty(AppConfig.getVoipIp()) && ip.equalsIgnoreCase(AppConfig.getVoipIp())) {
								Log.d(TAG, "parseIpnPort Rteurning Fetch 2");
								return;
							}
							Log.d(TAG, "parseIpnPort Going parseIpnPort 3");
							// The new address is saved first, so a later reply with the same
							// address, compared case-insensitively, takes the early return above.
							AppConfig.setVoipIp(ip);

							VoipFcmManager.parseHost(ip);
							VoipFcmManager.startVoipService(VoipFcmManager.MODE_4, null);
						} catch (Exception e) {
							e.printStackTrace();
							notifyObservers(new StatusEvent(type, true, ReachMeCommonUtils.getResponseMessage(response, context)));
							return;
						}
						// Reached after a new address only, never after the early returns or an
						// exception above.
						notifyObservers(new StatusEvent(type, false, true));

					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (Engine.loggingEnabled)
							Log.d(TAG, "error fetching voip info : " + error);

						// Records in the configuration that the settings were not fetched before
						// observers hear of the error.
						Engine.getInstance().getConfigurationReader().setVoipSettingsFetched(false);
						notifyObservers(new StatusEvent(type, true, ReachMeCommonUtils.getVolleyErrorMessage(context,error)));

					}
				});
	}
}
