/*
 * Loads and shows an AdColony interstitial for the shared Ad_base flow. initLoad configures
 * AdColony and requests a new ad only when none is cached or the cached one has expired; otherwise
 * it reports the cached ad as ready at once. The request listener stores a filled ad and reports
 * fill, no fill, open and expiry through _onAdInitListener. showAd plays the cached ad only while
 * it has not expired.
 */
package com.solvira.mytrot_hojung.ad;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.solvira.mytrot_hojung.ad.base.Ad_base;

public class Ad_AdColony extends Ad_base {
    /**
     * Holds the last filled ad; it stays null until the first onRequestFilled and is never cleared
     * afterwards.
     */
    public AdColonyInterstitial _adColonyInterstitial = null;

    @Override public void initLoad() {
        try{
            if(_adColonyInterstitial == null || _adColonyInterstitial.isExpired()){
                AdColonyAppOptions appOptions = new AdColonyAppOptions();

                //Set an optional, unique user id.
                appOptions.setUserID("unique_user_id");
                // Keep the screen on while an ad is playing.
                appOptions.setKeepScreenOn(true);

                // Configuration runs before every new request, not only the first one.
                AdColony.configure(_activity, appOptions, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

                final AdColonyAdOptions adOptions = new AdColonyAdOptions();

                AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", new AdColonyInterstitialListener() {
                    @Override public void onExpiring(AdColonyInterstitial ad) {
                        // Passing `this` makes the same listener handle the new request, so its
                        // fill reaches onRequestFilled again; the caller still receives a failure
                        // for the expiring ad.
                        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", this, adOptions);
                        if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                    }
                    @Override public void onOpened(AdColonyInterstitial ad) {
                        // Reported on open, not on close, so the caller hears onShowAndClose as
                        // soon as the ad appears.
                        if(_onAdInitListener != null){_onAdInitListener.onShowAndClose(_enum_ad);}
                    }
                    @Override public void onRequestFilled(AdColonyInterstitial ad) {
                        _adColonyInterstitial = ad;
                        if(_onAdInitListener != null){_onAdInitListener.onInitComplete(_enum_ad,Ad_AdColony.this);}
                    }
                    @Override public void onRequestNotFilled(AdColonyZone zone) {
                        if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                    }
                },adOptions);
            }else{
                // The cached ad has not expired, so it is reported ready without a network
                // request.
                if(_onAdInitListener != null){_onAdInitListener.onInitComplete(_enum_ad,this);}
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean showAd() {
        // Mirrors the reuse test in initLoad, so an expired ad is never shown.
        if(_adColonyInterstitial != null && !_adColonyInterstitial.isExpired()){
            _adColonyInterstitial.show();
            return true;
        }
        return false;
    }
}
