/*
 * Builds the command payloads for two server calls. Each is a CommandRequest filled with the user
 * and app keys, the user id and the client version from the engine's configuration reader, plus
 * the OS release and fixed values such as api_ver "2". Callers send or serialize the returned
 * payload, so the engine must already hold its configuration.
 */
package app.request.payload;

import android.os.Build;

import com.welravo.instavoice.appcore.ConfigurationReader;
import com.welravo.instavoice.appcore.Engine;

public class ApiRequests {

	public static JsonPayload debitPoliciesRequest() {
		ConfigurationReader reader = Engine.getInstance().getConfigurationReader();
		long uid = reader.getIvUserId();
		// Every credential here comes from the reader fetched once above, and this is the only one
		// of the two requests that sends the device id.
		JsonPayload payload = new CommandRequest("fetch_obd_call_debit_policies");
		payload.put("user_secure_key", reader.getUserSecureKey());
		payload.put("app_secure_key", reader.getAppSecureKey());
		payload.put("iv_user_id", uid);
		payload.put("client_os", "a");
		payload.put("source_app_type", "ivc");
		payload.put("user_device_id", reader.getDeviceId());
		payload.put("client_os_ver", Build.VERSION.RELEASE);
		payload.put("client_app_ver", reader.getClientAppVersion());
		payload.put("api_ver", "2");
		return payload;
	}

	public static JsonPayload voipSettingsRequest() {
		long uid = Engine.getInstance().getConfigurationReader().getIvUserId();
		JsonPayload payload = new CommandRequest("fetch_voip_settings");
		payload.put("iv_user_id", uid);
		payload.put("client_os", "a");
		payload.put("client_os_ver", Build.VERSION.RELEASE);
		payload.put("client_app_ver", Engine.getInstance().getConfigurationReader().getClientAppVersion());
		payload.put("user_secure_key", Engine.getInstance().getConfigurationReader().getUserSecureKey());
		payload.put("app_secure_key", Engine.getInstance().getConfigurationReader().getAppSecureKey());
		payload.put("api_ver", "2");
		return payload;
	}
}
