// Stand-in for Google Mobile Ads' (pre-20) InterstitialAd. loadAd loads at once; show() reports
// opened, then closed. Callbacks come on the main thread, to the listener set at that time.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private AdListener _listener = null;
	private boolean _loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		_listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				_loaded = true;
				if (_listener != null) _listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return _loaded;
	}

	public void show() {
		if (!_loaded) return;
		_loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onAdOpened();
				if (_listener != null) _listener.onAdClosed();
			}
		});
	}
}
