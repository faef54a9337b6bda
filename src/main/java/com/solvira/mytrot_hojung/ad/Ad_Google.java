/*
 * Loads and shows an AdMob interstitial for the Ad_base flow, with a static 10-second throttle
 * shared by all instances. Each attempt detaches the previous ad's listener. It then builds a
 * request that carries one extras bundle for both the Unity and Facebook mediation adapters and
 * loads a new InterstitialAd. The field takes the new ad only after its listener is set. showAd
 * shows the ad held in the field once AdMob reports it loaded.
 */
package com.solvira.mytrot_hojung.ad;

import android.os.Bundle;

import com.solvira.mytrot_hojung.ad.base.Ad_base;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.ads.mediation.unity.UnityAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ad_Google extends Ad_base {
    public com.google.android.gms.ads.InterstitialAd _interstitialAd = null;
    public static long _initAdTime = -1;

    @Override
    public void initLoad(){
        try{
            boolean goOk = true;
            long curTime = System.currentTimeMillis();
            // 10,000 ms. With a stamp at t=0, a call at 9,000 fails at once and a call at 10,000
            // proceeds.
            long ADGAP = 1000 * 10;
            if (_initAdTime > 0 && curTime - _initAdTime < ADGAP) {
                if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                goOk = false;
            }else{
                _initAdTime = curTime;
            }
            if (goOk == false) {
                return;
            }

            if(_interstitialAd != null){
                // This stops the ad being replaced from sending callbacks to _onAdInitListener.
                _interstitialAd.setAdListener(null);
            }
            // The stamp is already updated at this point, so a missing context uses up the window
            // without any callback.
            if (_context == null) { return; }

            FacebookExtras facebookExtras = new FacebookExtras().setNativeBanner(false);
            Bundle facebookExtrasBundle = facebookExtras.build();
            // The Facebook extras, with native banner off and the "max_ad_content_rating" value of
            // "T" added, form the single bundle passed to both adapters.
            facebookExtrasBundle.putString("max_ad_content_rating", "T");

            AdRequest request = new AdRequest.Builder()
                        .addNetworkExtrasBundle(UnityAdapter.class, facebookExtrasBundle)
                        .addNetworkExtrasBundle(FacebookAdapter.class, facebookExtrasBundle)
                    .build();

            InterstitialAd admob_interstitial_adview = new InterstitialAd(_context);
            admob_interstitial_adview.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            admob_interstitial_adview.loadAd(request);
            admob_interstitial_adview.setAdListener(null);
            admob_interstitial_adview.setAdListener(new AdListener()   {
                @Override public void onAdLoaded() { //광고가 오면 ..
                    if(_onAdInitListener != null){_onAdInitListener.onInitComplete(_enum_ad,Ad_Google.this);}
                }
                @Override public void onAdFailedToLoad(int errorCode) {
                    if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                }
                @Override public void onAdOpened() {}  //눌렸을때..
                @Override public void onAdClicked() {}
                @Override public void onAdLeftApplication() {}
                @Override public void onAdClosed() { //사용자가 닫기를 눌렀을때
                    if(_onAdInitListener != null){_onAdInitListener.onShowAndClose(_enum_ad);}
                }
            });
            // The field takes the new ad only here, so if anything above throws, the old ad stays
            // in place with its listener detached.
            _interstitialAd = admob_interstitial_adview;
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public boolean showAd() {
        // isLoaded becomes true only after AdMob finishes the load, so calling before onAdLoaded
        // returns false.
        if(_interstitialAd != null && _interstitialAd.isLoaded()){
            _interstitialAd.show(); return true;
        }
        return false;
    }
}
