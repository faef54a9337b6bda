package com.solvira.mytrot_hojung.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for the app's server. The address is the system property
 * "mytrot.server.url" (default this machine's loopback, port 8480), read on every call so a test
 * can point the app at a server of its own. One client is kept per address.
 */
public class APIClient {
	public static final String DEFAULT_URL = "http://127.0.0.1:8480/";

	private static Retrofit _retrofit = null;
	private static String _url = null;

	public static synchronized Retrofit getClient() {
		String url = System.getProperty("mytrot.server.url", DEFAULT_URL);
		if (!url.endsWith("/"))
			url += "/";
		if (_retrofit == null || !url.equals(_url)) {
			_retrofit = new Retrofit.Builder()
					.baseUrl(url)
					.addConverterFactory(GsonConverterFactory.create())
					// Replies are handled on the UI thread (Retrofit picks it itself only on Dalvik).
					.callbackExecutor(new Handler(Looper.getMainLooper())::post)
					.build();
			_url = url;
		}
		return _retrofit;
	}
}
