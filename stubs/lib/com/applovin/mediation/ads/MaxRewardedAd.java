// Stand-in for AppLovin MAX's rewarded ad. loadAd() loads at once; showAd() reports displayed,
// then hidden. Callbacks come on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;

public class MaxRewardedAd {
	private MaxRewardedAdListener _listener = null;
	private boolean _ready = false;
	private final MaxAd _ad = new MaxAd() {};

	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd();
	}

	public void setListener(MaxRewardedAdListener listener) {
		_listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				_ready = true;
				if (_listener != null) _listener.onAdLoaded(_ad);
			}
		});
	}

	public boolean isReady() {
		return _ready;
	}

	public void showAd() {
		// Hidden follows displayed at once, with no reward callback; the real ad waits until the
		// user closes it.
		if (!_ready) return;
		_ready = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onAdDisplayed(_ad);
				if (_listener != null) _listener.onAdHidden(_ad);
			}
		});
	}
}
