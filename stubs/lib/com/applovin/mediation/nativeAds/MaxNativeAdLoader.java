// Stand-in for AppLovin MAX's native ad loader. loadAd() hands the listener a new plain ad view
// on the main thread.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxNativeAdLoader {
	private final Context _context;
	private MaxNativeAdListener _listener = null;
	private MaxAdRevenueListener _revenueListener = null;

	public MaxNativeAdLoader(String adUnitId, Context context) {
		_context = context;
	}

	public void setRevenueListener(MaxAdRevenueListener listener) {
		_revenueListener = listener;
	}

	public void setNativeAdListener(MaxNativeAdListener listener) {
		_listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onNativeAdLoaded(new MaxNativeAdView(_context), new MaxAd() {});
			}
		});
	}

	public void destroy(MaxAd ad) {
	}
}
