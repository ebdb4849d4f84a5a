/*
 * Base for JSON object requests that decode replies with the charset from the response headers and
 * cache them for 24 days, under a key that subclasses may supply. CompressibleStringRequest also
 * uses the static buildCacheEntry, so both request kinds share the same cache lifetime.
 */
package app.volley.net;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest extends JsonObjectRequest {

	public BaseJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
	                       Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}


	public static Cache.Entry buildCacheEntry(NetworkResponse response) {
		long now = System.currentTimeMillis();

		Map<String, String> headers = response.headers;

		String serverDate = headers.get("Date");
		long serverTime = 0;
		if (serverDate != null) {
			serverTime = HttpHeaderParser.parseDateAsEpoch(serverDate);
		}


		String eTag = headers.get("ETag");
		// 2,073,600,000 ms is 24 × 86,400,000. With now at 1,000 ms the entry expires at
		// 2,073,601,000, and because soft and hard expiry match, Volley serves the cached copy
		// without refreshing until then.
		final long CACHE_HIT_TTL = 2073600000L; // 24 days
		long ttl = now + CACHE_HIT_TTL;

		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = eTag;
		entry.softTtl = ttl;
		entry.ttl = ttl;
		entry.serverDate = serverTime;
		entry.responseHeaders = headers;
		return entry;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString =
					new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(jsonString), buildCacheEntry(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new com.android.volley.ParseError(e));
		} catch (JSONException je) {
			return Response.error(new com.android.volley.ParseError(je));
		}
	}

	@Override
	public String getCacheKey() {
		String body = getCustomValue();
		// An empty or null custom value falls back to Volley's own key.
		return TextUtils.isEmpty(body) ? super.getCacheKey() : body;
	}

	public abstract String getCustomValue();

	@Override
	public String getBodyContentType() {
		// Overrides the JSON content type that JsonObjectRequest would declare.
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

}
