// Stand-in for the AdColony SDK's entry point (com.adcolony.sdk.AdColony): configure and
// requestInterstitial only. A request is filled at once, on the main thread.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
	public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
		return true;
	}

	public static boolean requestInterstitial(String zoneId, final AdColonyInterstitialListener listener, AdColonyAdOptions options) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				listener.onRequestFilled(new AdColonyInterstitial(listener));
			}
		});
		return true;
	}
}
