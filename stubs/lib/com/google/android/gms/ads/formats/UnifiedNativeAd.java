// Stand-in for Google Mobile Ads' (pre-20) unified native ad and its load listener.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
	public interface OnUnifiedNativeAdLoadedListener {
		void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
	}
}
