// Stand-in for the Wafour interstitial's listener: loaded, failed and closed.
package com.wafour.ads.sdk.interstitial;

public interface WInterstitialListener {
	void onInterstitialLoaded(WInterstitial ad);

	void onInterstitialFailed(WInterstitial ad, int errorCode);

	void onInterstitialClosed(WInterstitial ad);
}
