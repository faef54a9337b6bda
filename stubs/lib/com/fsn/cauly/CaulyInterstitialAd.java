// Stand-in for Cauly's interstitial. requestInterstitialAd loads at once; show() reports closed.
// Callbacks come on the main thread, to the listener set at that time.
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
	private CaulyInterstitialAdListener _listener = null;
	private boolean _canShow = false;

	public void setAdInfo(CaulyAdInfo adInfo) {
	}

	public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
		_listener = listener;
	}

	public void requestInterstitialAd(Activity activity) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener == null) return;
				_canShow = true;
				_listener.onReceiveInterstitialAd(CaulyInterstitialAd.this, true);
			}
		});
	}

	public boolean canShow() {
		return _canShow;
	}

	public void cancel() {
		_canShow = false;
		_listener = null;
	}

	public void show() {
		if (!_canShow) return;
		_canShow = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onClosedInterstitialAd(CaulyInterstitialAd.this);
			}
		});
	}
}
