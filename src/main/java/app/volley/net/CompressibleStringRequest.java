/*
 * Volley string request that sends a preset body, asks the server for gzip only when that body is
 * large, and inflates gzip replies before handing back the text. The constructor's size check sets
 * gzipEnabled, which both getHeaders and parseNetworkResponse read, so a reply is inflated only
 * when this request asked for gzip. Responses are cached through BaseJsonRequest.buildCacheEntry
 * with its 24-day lifetime.
 */
package app.volley.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.welravo.instavoice.appcore.Engine;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public abstract class CompressibleStringRequest extends StringRequest {

	private String parameters;
	private static final String TAG = CompressibleStringRequest.class.getSimpleName();

	private boolean gzipEnabled = false;

	public CompressibleStringRequest(int method, String url, String parameters, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.parameters = parameters;
		if (this.parameters != null) {
			// Size counts bytes in the platform default charset: 131,072 bytes or more enables
			// gzip and 131,071 does not. A null body leaves gzip off.
			long size = this.parameters.getBytes().length;
			gzipEnabled = size >= 131072; // 128KB
			if (Engine.loggingEnabled)
				Log.i(TAG, "Packet size: " + size + " bytes");
		}
	}

	public abstract String getCustomValue();

	@Override
	public byte[] getBody() throws com.android.volley.AuthFailureError {
		// Without preset parameters the body falls back to Volley's Request.getBody.
		return parameters != null ? parameters.getBytes() : super.getBody();
	}

	@Override
	public String getCacheKey() {
		String body = getCustomValue();
		return TextUtils.isEmpty(body) ? super.getCacheKey() : body;
	}

	@Override
	public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
		Map<String, String> headers = super.getHeaders();
		// Volley's default headers are an immutable empty map, so a fresh HashMap is needed before
		// adding Accept-Encoding. A non-empty map returned by a subclass is modified in place.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<>();
		}
		if (gzipEnabled) {
			headers.put("Accept-Encoding", "gzip");
		}
		return headers;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			if (response == null)
				return Response.error(
						new com.android.volley.ParseError(new NullPointerException("Something went wrong")));
			boolean isGzip = false;
			if (gzipEnabled && response.headers != null) {
				String contentEncoding = response.headers.get("Content-Encoding");
				if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
					isGzip = true;
				}
			}

			// Non-gzip bodies are decoded as UTF-8 whatever the charset header says. A null result
			// means gunzip failed.
			String str = isGzip ? gunzip(response.data) : new String(response.data, "UTF-8");
			if (str == null)
				return Response.error(new com.android.volley.ParseError(response));
			return Response.success(str, BaseJsonRequest.buildCacheEntry(response));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return Response.error(new com.android.volley.ParseError(e));
		}
	}

	private static String gunzip(byte[] data) {
		StringBuilder str = new StringBuilder();
		GZIPInputStream gStream = null;
		try {
			gStream = new GZIPInputStream(new ByteArrayInputStream(data));
			InputStreamReader reader = new InputStreamReader(gStream);
			BufferedReader in = new BufferedReader(reader);
			String read;
			// readLine strips line breaks, so a multi-line body comes back joined into one line.
			while ((read = in.readLine()) != null) {
				str.append(read);
			}
			reader.close();
			in.close();
			gStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (gStream != null) {
				try {
					gStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		return str.toString();
	}

	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

}
