/*
 * Runs app start-up: it installs a process-wide crash handler, builds the app-open ad manager,
 * then starts each ad SDK the interstitial loaders rely on. Each step has its own try/catch, so an
 * exception in one SDK's start-up is printed and the next step still runs. Vungle and Unity Ads
 * start only when a stored flag read through SPUtil is exactly "Y". Audience Network is skipped on
 * API 26, and the Facebook loader also skips that level. The MobileAds, Audience Network and
 * AppLovin callbacks take their results but do nothing with them.
 */
package com.solvira.mytrot_hojung;

import android.app.Application;
import android.os.Build;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.solvira.mytrot_hojung.util.AppOpenAdManager;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;
import com.wafour.ads.sdk.WSdk;

import java.util.Map;

public class MyTrotApp extends Application {
    /**
     * Public so other code can reach the app-open manager through the Application; it stays null
     * if building it throws.
     */
    public AppOpenAdManager appOpenAdManager;
    public UncaughtExceptionHandler uncaughtExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            uncaughtExceptionHandler = new UncaughtExceptionHandler();
            // Installed first, so exceptions thrown later on any thread without a handler of their
            // own, including SDK callback threads, reach this handler.
            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        } catch (Exception e) { e.printStackTrace(); }
        try{
            AppOpenAdManager.Builder builder = new AppOpenAdManager.Builder(this, "YOUR_ADMOB_APP_OPEN_UNIT_ID");
            // The second constructor argument is passed as null.
            appOpenAdManager = new AppOpenAdManager(builder, null);
        } catch (Exception e) { e.printStackTrace(); }
        try{
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    if(initializationStatus != null){
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        // Walks each mediation adapter the Mobile Ads SDK reports, reading its
                        // description and latency.
                        for(String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            String log = String.format("adapter name : %s, desc : %s, latancy : %d",
                                    adapterClass, status.getDescription(), status.getLatency());
                        }
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
        try{
            WSdk.init(this, "YOUR_WAFOUR_APP_KEY");
        } catch (Exception e) { e.printStackTrace(); }
        try{
            // The default "N" means a missing key keeps Vungle off, and only the exact string "Y"
            // turns it on.
            if(SPUtil.getInstance().readString(this,"spu.pn.sys","SPU_K_AD_VUNGLE_YN","N").equals("Y")){
                Vungle.init("YOUR_VUNGLE_APP_ID", this, new InitCallback() {
                    @Override public void onSuccess() { }
                    @Override public void onError(VungleException exception) {
                        exception.toString();
                    }
                    @Override public void onAutoCacheAdAvailable(String placementId) { }
                });
            }
        } catch (Exception e) { e.printStackTrace(); }
        try{
            // VERSION_CODES.O is API 26 (Android 8.0); API 27 and above still initialize.
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){            // skipped on Oreo
                // The isInitialized check keeps a second start of the process from initializing
                // Audience Network again.
                if(!AudienceNetworkAds.isInitialized(this)){
                    /**페이스북 광고 초기화 시작*/
                    AudienceNetworkAds.buildInitSettings(this)
                            .withInitListener(new AudienceNetworkAds.InitListener() {
                                @Override
                                public void onInitialized(AudienceNetworkAds.InitResult result) {
                                    if(result != null){result.toString();}
                                }
                            })
                            .initialize();
                    /**페이스북 광고 초기화 끝*/
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
        try{
            // Same gate as Vungle, under its own key in the "spu.pn.sys" store.
            if(SPUtil.getInstance().readString(this,"spu.pn.sys","SPU_K_AD_UNITYADS_YN","N").equals("Y")){
                /**유니티광고 초기화*/
                UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false);
            }
        } catch (Exception e) { e.printStackTrace(); }
        try{
            // The "max" mediation provider is set before initializeSdk, so the SDK already has it
            // when it starts.
            AppLovinSdk.getInstance(this).setMediationProvider("max");
            AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                @Override public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    if(configuration != null){
                        configuration.toString();
                    }
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Replaces the default handler with no chaining, so the previous handler is never called; the
     * process kills itself and exits with status 10.
     */
    public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.toString();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
