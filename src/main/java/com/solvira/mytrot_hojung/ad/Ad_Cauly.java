/*
 * Loads and shows a Cauly interstitial for the Ad_base flow, with a two-minute throttle on load
 * attempts. Because _initAdTime is static, the throttle is shared by every instance. initLoad
 * reuses an ad that can already show, otherwise cancels the old one and requests a new one for the
 * current activity. The listener clears the ad on failure, close or leave and reports through
 * _onAdInitListener. showAd shows only a ready ad in the same activity that requested it.
 */
package com.solvira.mytrot_hojung.ad;

import android.app.Activity;

import com.solvira.mytrot_hojung.ad.base.Ad_base;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;

public class Ad_Cauly extends Ad_base {
    public CaulyInterstitialAd _interstialCaulyAd = null; 
    public Activity _atv = null;
    /**
     * -1 marks that no attempt has been made yet, and the first call always proceeds.
     */
    public static long _initAdTime = -1;
    
    @Override
    public void initLoad(){
        boolean goOk = true;
        try{
            long curTime = System.currentTimeMillis();
            // 120,000 ms. For example, an attempt at t=0 succeeds, one at t=60,000 fails at once,
            // and one at t=130,000 proceeds and resets the stamp to 130,000.
            long ADGAP = 1000 * 60 * 2;
            if (_initAdTime > 0 && curTime - _initAdTime < ADGAP) {
               if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                goOk = false;
            }else{ _initAdTime = curTime; }
            if (goOk == false) {
                return;
            }
            // An ad that is already loaded is kept and reported ready again.
            if(_interstialCaulyAd != null && _interstialCaulyAd.canShow()){
                if(_onAdInitListener != null){_onAdInitListener.onInitComplete(_enum_ad,Ad_Cauly.this);}
                return;
            }
            // An ad that exists but cannot show is cancelled before it is replaced.
            if(_interstialCaulyAd != null){
                _interstialCaulyAd.cancel(); _interstialCaulyAd = null;
            }
            CaulyAdInfo adInfo = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();
            _interstialCaulyAd = new CaulyInterstitialAd();
            _interstialCaulyAd.setAdInfo( adInfo );
            _interstialCaulyAd.setInterstialAdListener( new CaulyInterstitialAdListener() {
                @Override public void onReceiveInterstitialAd(CaulyInterstitialAd ad, boolean isSuccess) {
                    if(isSuccess == false) {
                        // When isSuccess is false, the ad is dropped and reported as failed.
                        _interstialCaulyAd.setInterstialAdListener(null);
                        _interstialCaulyAd = null;
                        if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                    }else{
                        if(_onAdInitListener != null){_onAdInitListener.onInitComplete(_enum_ad,Ad_Cauly.this);}
                    }
                }
                @Override public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd ad, int errorCode, String errorMsg) {
                    _interstialCaulyAd.setInterstialAdListener(null);
                    _interstialCaulyAd = null;
                    if(_onAdInitListener != null){_onAdInitListener.onInitFail(_enum_ad);}
                }
                @Override public void onClosedInterstitialAd(final CaulyInterstitialAd ad) {
                    // Dropping the shown ad means the next initLoad past the throttle builds and
                    // requests a fresh one.
                    _interstialCaulyAd.setInterstialAdListener(null);
                    _interstialCaulyAd = null;
                    if(_onAdInitListener != null){_onAdInitListener.onShowAndClose(_enum_ad);}
                }
                @Override public void onLeaveInterstitialAd(final CaulyInterstitialAd ad) {
                    // Null-checked because an earlier callback may already have cleared the field.
                    if(_interstialCaulyAd != null){
                        _interstialCaulyAd.setInterstialAdListener(null);
                        _interstialCaulyAd.cancel();
                    }
                    _interstialCaulyAd = null;
                    if(_onAdInitListener != null){_onAdInitListener.onShowAndClose(_enum_ad);}
                }
            } );
            // When there is no activity, no request is made and no callback fires; _atv records
            // which activity the ad was requested for.
            if(_interstialCaulyAd != null && _activity != null){
                _atv = _activity;
                _interstialCaulyAd.requestInterstitialAd(_atv);
            }
        }catch (Exception e){
            e.printStackTrace();
            e.toString();
        }
    }

    @Override
    public boolean showAd() {
        // Comparing _atv with the current _activity keeps an ad loaded for one activity from
        // showing in another.
        if(_interstialCaulyAd != null && _interstialCaulyAd.canShow() && _atv.equals(_activity)){
            _interstialCaulyAd.show(); return true;
        }
        return false;
    }
}
