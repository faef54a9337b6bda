// Stand-in for the Wafour interstitial. load() loads at once; show() reports closed. Callbacks
// come on the main thread.
package com.wafour.ads.sdk.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A load() posts "ready" and the loaded callback; show() acts only when ready, clears the flag and
 * posts closed.
 */
public class WInterstitial {
	private WInterstitialListener _listener = null;
	private boolean _ready = false;

	public WInterstitial(Activity activity, String placementId) {
	}

	public void setListener(WInterstitialListener listener) {
		_listener = listener;
	}

	public void load() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				_ready = true;
				if (_listener != null) _listener.onInterstitialLoaded(WInterstitial.this);
			}
		});
	}

	public boolean isReady() {
		return _ready;
	}

	public void show() {
		if (!_ready) return;
		_ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onInterstitialClosed(WInterstitial.this);
			}
		});
	}
}
