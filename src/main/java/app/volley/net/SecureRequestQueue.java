/*
 * Holds one process-wide Volley queue whose HTTPS connections trust the certificates in a keystore
 * bundled as a raw resource, with a 5MB disk cache under the app cache directory. The first
 * getInstance call builds the socket factory, network and cache and starts the queue; later calls
 * return that queue and ignore their context. Requests are added with a tag, and isRequestPending
 * checks that tag against the queue's in-flight set.
 */
package app.volley.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.welravo.instavoice.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SecureRequestQueue {

	private static SecureRequestQueue instance;

	private SSLSocketFactory socketFactory = null;
	private final RequestQueue requestQueue;

	private SecureRequestQueue(Context ctx) {
		DiskBasedCache cache = new DiskBasedCache(ctx.getCacheDir(), 5 * 1024 * 1024); // 5MB cap
		BasicNetwork stack = new BasicNetwork(new HurlStack(null, createSslSocketFactory(ctx)));
		requestQueue = new RequestQueue(cache, stack);
		requestQueue.start();

	}

	public static SecureRequestQueue getInstance(Context ctx) {
		if (instance == null) {
			// Only the first context passed here is used, for both the keystore resource and the
			// cache directory.
			instance = new SecureRequestQueue(ctx);
		}
		return instance;
	}

	private RequestQueue getRequestQueue() {
		return requestQueue;
	}

	private SSLSocketFactory createSslSocketFactory(Context activity) {

		if (socketFactory == null) {
			try {
				// Trust store bundled with the app
				KeyStore localTrustStore = KeyStore.getInstance("BKS");
				char[] password = "<keystore-password>".toCharArray();
				try (InputStream in = activity.getResources().openRawResource(R.raw.instavoice_key_file)) {
					localTrustStore.load(in, password);
				}
				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				// Initialising the factory with the bundled store makes its trust managers accept
				// chains that lead to certificates in that store.
				tmf.init(localTrustStore);

				SSLContext ctx = null;
				ctx = SSLContext.getInstance("TLS");
				ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
				socketFactory = ctx.getSocketFactory();

			} catch (IOException | NullPointerException
					| KeyStoreException | NoSuchAlgorithmException
					| KeyManagementException | CertificateException e) {
				e.printStackTrace();
				socketFactory = null;
			}
			// Any of the listed failures while loading the store leaves the field null, so the
			// platform-default factory is used instead. Either result is kept in socketFactory.
			if (socketFactory == null) {
				socketFactory = createDefaultSocketFactory();
			}
		}
		return socketFactory;

	}

	public void addRequestWithTag(Request request, String tag) {
		// A null or empty tag becomes iv_default_request, the same tag addRequest always uses, so
		// isRequestPending with that tag matches requests from both methods.
		request.setTag(TextUtils.isEmpty(tag) ? "iv_default_request" : tag);
		getRequestQueue().add(request);
	}

	public void addRequest(Request request) {
		request.setTag("iv_default_request");
		getRequestQueue().add(request);
	}

	public boolean isRequestPending(Object tag) {
		try {
			// The queue does not expose its in-flight requests, so read them via reflection
			Field currentRequestField = requestQueue.getClass().getDeclaredField("mCurrentRequests");
			currentRequestField.setAccessible(true);
			// The set is locked the same way the queue locks it while adding and finishing
			// requests, so iteration does not race those changes.
			Set<Request> currentRequestMap = (Set) currentRequestField.get(requestQueue);
			synchronized (currentRequestMap) {
				for (Request request : currentRequestMap) {
					if (request.getTag().equals(tag)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// A missing field or any other failure reports no pending request.
			e.printStackTrace();
		}
		return false;

	}

	private SSLSocketFactory createDefaultSocketFactory() {
		TrustManager[] trustManagers = null;
		SSLContext sslcontext = null;
		try {
			sslcontext = SSLContext.getInstance("TLS");
			// A null trust manager array makes the TLS context use the platform's default trust
			// managers.
			sslcontext.init(null, trustManagers, new SecureRandom());
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}
		return sslcontext != null ? sslcontext.getSocketFactory() : null;
	}

}
