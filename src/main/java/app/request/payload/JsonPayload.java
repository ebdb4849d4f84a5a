/*
 * Wraps a JSON object seeded with a cmd key; put adds keys, printing rather than throwing on
 * failure, and serialize returns the text.
 */
package app.request.payload;

import org.json.JSONObject;

public class JsonPayload {

	protected JSONObject payload = new JSONObject();

	public JsonPayload(String command) {
		put("cmd", command);
	}

	public void put(String key, Object value) {
		try {
			payload.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String serialize() {
		return payload.toString();
	}
}
