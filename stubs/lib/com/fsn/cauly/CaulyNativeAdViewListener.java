// Stand-in for Cauly's native-ad listener.
package com.fsn.cauly;

/**
 * Native ad callbacks: received or failed.
 */
public interface CaulyNativeAdViewListener {
	void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd);

	void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errorCode, String errorMsg);
}
