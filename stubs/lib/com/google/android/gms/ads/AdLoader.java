// Stand-in for Google Mobile Ads' native AdLoader. loadAds hands the listener the asked number of
// ads on the main thread; isLoading() is true until the last one has been handed over.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
	private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener _listener;
	private boolean _loading = false;

	AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
		_listener = listener;
	}

	public static class Builder {
		private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener _listener = null;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
			_listener = listener;
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(_listener);
		}
	}

	public boolean isLoading() {
		return _loading;
	}

	public void loadAds(AdRequest request, final int count) {
		_loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				for (int i = 0; i < count; i++) {
					if (_listener != null) _listener.onUnifiedNativeAdLoaded(new UnifiedNativeAd());
				}
				_loading = false;
			}
		});
	}
}
