/*
 * Loads and shows an Audience Network interstitial for the Ad_base flow. It does nothing on API
 * 26, the level where the app also skips SDK start-up. A static two-minute throttle is shared by
 * all instances. Each attempt past the throttle creates a new InterstitialAd that replaces the
 * field. The listener reports load, error and dismissal through _onAdInitListener, and showAd
 * shows the current ad only once it has loaded.
 */
package com.solvira.mytrot_hojung.ad;

import android.os.Build;

import com.solvira.mytrot_hojung.ad.base.Ad_base;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class Ad_Facebook extends Ad_base {
    public InterstitialAd _interstitialFacebookAd = null;  //인터스티셜이라는 광고 형태
    public static long _initAdTime = -1;

    @Override
    public void initLoad(){
        try{
            // This returns before the throttle and without any callback, so the caller is never
            // told of success or failure on this level.
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){return;}
            boolean goOk = true;
            long curTime = System.currentTimeMillis();
            long ADGAP = 1000 * 60 * 2;
            // Same 120,000 ms window as Cauly. An attempt 90,000 ms after the last stamp fails at
            // once; one at 120,000 ms or later proceeds and updates the stamp.
            if (_initAdTime > 0 && curTime - _initAdTime < ADGAP) {
                if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                goOk = false;
            }else{
                _initAdTime = curTime;
            }
            if (goOk == false) {
                return;
            }
            /**페이스북 광고 만들기*/
            _interstitialFacebookAd = new InterstitialAd(_activity, "YOUR_FACEBOOK_PLACEMENT_ID");
            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override public void onError(Ad ad, AdError adError) {
                    adError.getErrorCode();
                    adError.getErrorMessage();
                    if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                }
                @Override public void onAdLoaded(Ad ad) {
                    if(_onAdInitListener != null){_onAdInitListener.onInitComplete(_enum_ad,Ad_Facebook.this);}
                }
                @Override public void onAdClicked(Ad ad) { }
                @Override public void onLoggingImpression(Ad ad) {  }
                @Override public void onInterstitialDisplayed(Ad ad) { }
                // Dismissal is the only display event passed on; clicks, impressions and display
                // are ignored.
                @Override public void onInterstitialDismissed(Ad ad) {
                    if(_onAdInitListener != null){_onAdInitListener.onShowAndClose(_enum_ad);}
                }
            };
            if(!_interstitialFacebookAd.isAdLoaded()){
                _interstitialFacebookAd.loadAd( _interstitialFacebookAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build() );
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public boolean showAd() {
        if(_interstitialFacebookAd != null && _interstitialFacebookAd.isAdLoaded()){
            _interstitialFacebookAd.show(); //**페이스북 광고 로딩이 되어 있으면 보기*//
            return true;
        }
        return false;
    }
}
