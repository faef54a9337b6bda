// Stand-in for a loaded AdColony interstitial. show() reports onOpened on the main thread; an
// interstitial can be shown once, after which it is expired.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
	private final AdColonyInterstitialListener _listener;
	private boolean _expired = false;

	AdColonyInterstitial(AdColonyInterstitialListener listener) {
		_listener = listener;
	}

	public boolean isExpired() {
		return _expired;
	}

	public boolean show() {
		if (_expired) return false;
		_expired = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				_listener.onOpened(AdColonyInterstitial.this);
			}
		});
		return true;
	}
}
