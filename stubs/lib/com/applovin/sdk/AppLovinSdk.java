// Stand-in for the AppLovin SDK entry point: getInstance, setMediationProvider and
// initializeSdk, which reports success on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
	private static AppLovinSdk _instance = null;
	private String _mediationProvider = null;

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (_instance == null) _instance = new AppLovinSdk();
		return _instance;
	}

	public void setMediationProvider(String provider) {
		_mediationProvider = provider;
	}

	public static void initializeSdk(Context context, final SdkInitializationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				// Always reports initialized on the next main-loop turn, with an empty
				// configuration and none of the SDK's own setup.
				if (listener != null) listener.onSdkInitialized(new AppLovinSdkConfiguration());
			}
		});
	}
}
