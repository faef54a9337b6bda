// Stand-in for Facebook Audience Network's interstitial. loadAd loads at once; show() reports
// displayed, then dismissed. Callbacks come on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private InterstitialAdListener _listener = null;
	private boolean _loaded = false;

	public class InterstitialLoadAdConfig {
		private final InterstitialAdListener _configListener;

		InterstitialLoadAdConfig(InterstitialAdListener listener) {
			_configListener = listener;
		}
	}

	public class InterstitialAdLoadConfigBuilder {
		private InterstitialAdListener _builderListener = null;

		public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
			_builderListener = listener;
			return this;
		}

		public InterstitialLoadAdConfig build() {
			return new InterstitialLoadAdConfig(_builderListener);
		}
	}

	public InterstitialAd(Context context, String placementId) {
	}

	public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
		return new InterstitialAdLoadConfigBuilder();
	}

	public void loadAd(InterstitialLoadAdConfig config) {
		_listener = config._configListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				_loaded = true;
				// Loading always succeeds, so onError is never called.
				if (_listener != null) _listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return _loaded;
	}

	public boolean show() {
		if (!_loaded) return false;
		_loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onInterstitialDisplayed(InterstitialAd.this);
				// Dismissed follows displayed at once, with no user action; the real ad stays on
				// screen until the user closes it.
				if (_listener != null) _listener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
		return true;
	}
}
