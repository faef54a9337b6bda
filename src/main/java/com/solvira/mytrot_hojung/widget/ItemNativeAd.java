/*
 * Hosts one native ad slot that tries ad networks in a random order and falls back to a Google
 * native ad. init builds a shuffled queue of three network keys and, unless the view starts GONE,
 * calls initAd. initAd does nothing visible when the ad-remove purchase is owned; otherwise,
 * depending on the full-screen flag, it either walks the queue through showOrder or goes straight
 * to loadAd_Google. Each showOrder failure callback calls showOrder again and consumes the next
 * key, so the queue is state shared across attempts. Cauly and MAX results land in _base_ad_etc
 * and Google results in the _adNativeView template, and each success shows one container and hides
 * the other.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.CaulyNativeAdView;
import com.fsn.cauly.CaulyNativeAdViewListener;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;

public class ItemNativeAd extends LinearLayout{

    public ItemNativeAd(Context context) {
        super(context);

        init();
    }

    public ItemNativeAd(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        init();
    }

    public ItemNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void init() {

        inflate(getContext(), R.layout.item_native_ad, this);


        _adNativeView = (TemplateView) findViewById(R.id.adNativeView);
        _base_ad_etc = (RelativeLayout) findViewById(R.id.base_ad_etc);
        // The Google template stays hidden until a Google ad actually arrives.
        _adNativeView.setVisibility(View.GONE);


        _ad_type_list.add("cauly_big");
        _ad_type_list.add("cauly_small");
        _ad_type_list.add("max");
        // Shuffling gives each instance its own order of attempts, for example max, cauly_small,
        // cauly_big. The queue is filled only here, so once it is drained, later showOrder calls
        // can only reach the Google fallback.
        Collections.shuffle(_ad_type_list);


        for (String value : _ad_type_list) {
            _ad_queue.offer(value);
        }


        // A view inflated as GONE still builds the queue but starts no ad load here.
        if(getVisibility() == View.GONE) return;

        initAd();
    }

    // 광고 영역
    public void initAd() {
        // Both containers are hidden first, so when the ad-remove item is owned the slot stays
        // empty.
        _adNativeView.setVisibility(View.GONE);
        _base_ad_etc.setVisibility(View.GONE);

        if (!SPUtil.getInstance().getIsHaveAdRemoveItem(getContext())) {

            // Only the exact string "Y" uses the network queue; any other stored value sends the
            // slot directly to Google.
            if(SPUtil.getInstance().getAdFullScreen(getContext()).equals("Y")){
                this.showOrder();
            }
            else {
                loadAd_Google();
            }
        }
    }

    public AdRequest _adRequest = null;
    public String _ad_id = "";
    public AdLoader _adLoader = null;

    public final void loadAd_Google() {
        _ad_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        _adRequest = new AdRequest.Builder().build();
        // Requests a single native ad. On success the template gets a white background, is filled
        // with the ad, and the Cauly/MAX container is hidden.
        _adLoader =
                new AdLoader.Builder(getContext(), _ad_id)
                        .forUnifiedNativeAd(
                                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                    @Override
                                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                        // The ad is shown only while the loader still reports
                                        // isLoading; otherwise the delivered ad is not displayed.
                                        if (_adLoader.isLoading()) {
                                            _adNativeView.setVisibility(View.VISIBLE);
                                            _base_ad_etc.setVisibility(View.GONE);

                                            try {
                                                // White background for the native template.
                                                ColorDrawable colorDrawable = new ColorDrawable();
                                                colorDrawable.setColor(getContext().getResources().getColor(R.color.white));

                                                NativeTemplateStyle styles = new NativeTemplateStyle();
                                                styles.mainBackgroundColor = colorDrawable;

                                                _adNativeView.setStyles(styles);
                                                _adNativeView.setNativeAd(unifiedNativeAd);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                })
                        .withNativeAdOptions(
                                new NativeAdOptions.Builder()
                                        .setReturnUrlsForImageAssets(false)
                                        .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                                        .setMediaAspectRatio(4)
                                        .build())
                        .build();
        _adLoader.loadAds(_adRequest, 1);
    }

    public TemplateView _adNativeView = null;

    // 광고 영역
    public List<String> _ad_type_list = new ArrayList<>();
    /**
     * Holds the remaining network keys in shuffled order; showOrder removes one per attempt.
     */
    public Queue<String> _ad_queue = new LinkedList<>();
    /**
     * Shared target for Cauly and MAX ad views, revealed instead of the Google template whenever
     * either of them succeeds.
     */
    public RelativeLayout _base_ad_etc = null;
    public final void showOrder() {

        // poll returns null once the queue is empty, and null matches none of the network keys
        // below.
        String ad_type = _ad_queue.poll();

        // Card-style Cauly layout with main image, icon, title, subtitle and description. A failed
        // load moves on to the next queued key by calling showOrder again.
        if("cauly_big".equals(ad_type)){

            CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").
                    layoutID(R.layout.activity_native_cardlistview).
                    mainImageID(R.id.image).
                    iconImageID(R.id.icon).
                    titleID(R.id.title).
                    subtitleID(R.id.subtitle).
                    textID(R.id.description).
                    mainImageOrientation(CaulyAdInfo.Orientation.PORTRAIT).
                    sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.LEFT).
                    build();

            CaulyNativeAdView caulyNativeAdView = new CaulyNativeAdView(getContext());
            caulyNativeAdView.setAdInfo(adInfo);

            caulyNativeAdView.setAdViewListener(new CaulyNativeAdViewListener() {
                @Override
                public void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd) {
                    //광고 가져오기 성공

                    adView.attachToView(_base_ad_etc);
                    // The Cauly view has just been attached to _base_ad_etc, and revealing that
                    // container hides any Google template shown earlier.
                    _adNativeView.setVisibility(View.GONE);
                    _base_ad_etc.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errorCode, String errorMsg) {
                    //광고 가져오기 실패
                    showOrder();
                }

            });

            caulyNativeAdView.request();

        }
        // Compact Cauly layout with icon, title and subtitle only; its callbacks behave like the
        // card variant's.
        if("cauly_small".equals(ad_type)){

            CaulyAdInfo adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").
                    layoutID(R.layout.activity_native_view).
                    iconImageID(R.id.icon).
                    titleID(R.id.title).
                    subtitleID(R.id.subtitle).
                    sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).
                    build();

            CaulyNativeAdView caulyNativeAdView = new CaulyNativeAdView(getContext());
            caulyNativeAdView.setAdInfo(adInfo);

            caulyNativeAdView.setAdViewListener(new CaulyNativeAdViewListener() {
                @Override
                public void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd) {
                    //광고 가져오기 성공

                    adView.attachToView(_base_ad_etc);
                    _adNativeView.setVisibility(View.GONE);
                    _base_ad_etc.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errorCode, String errorMsg) {
                    //광고 가져오기 실패
                    showOrder();
                }

            });

            caulyNativeAdView.request();
        }
        if("max".equals(ad_type)){

            // Each MAX attempt creates a new loader and replaces this field.
            nativeAdLoader = new MaxNativeAdLoader("YOUR_MAX_NATIVE_AD_UNIT_ID", getContext());

            nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(final MaxAd ad) {
                }
            });

            nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
                @Override
                public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                    if ( nativeAdView != null ) nativeAdView.toString();
                    if ( ad != null ) ad.toString();

                    try {
                        // Cleanup any pre-existing native ad to prevent memory leaks.
                        if ( loadedNativeAd != null )
                        {
                            nativeAdLoader.destroy( loadedNativeAd );
                        }

                        // Save ad for cleanup.
                        loadedNativeAd = ad;

                        // Add ad view to view.
                        if ( nativeAdView != null ) {
                            // Clearing first leaves only the newest MAX view in the container and
                            // drops any ad view placed there before.
                            _base_ad_etc.removeAllViews();
                            _base_ad_etc.addView(nativeAdView);

                            _adNativeView.setVisibility(View.GONE);
                            _base_ad_etc.setVisibility(View.VISIBLE);
                        }

                    }
                    catch ( Exception e ){
                        e.printStackTrace();
                    }
                    finally {
                        // A load callback with a null view counts as a failed load and advances to
                        // the next key. Because this sits in finally, it also runs when the
                        // destroy call above throws.
                        if ( nativeAdView == null ) {
                            showOrder();
                        }
                    }
                }

                @Override
                public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Native ad load failed.
                    showOrder();
                }
            });

            nativeAdLoader.loadAd();

        }
        // Final fallback: an exhausted queue yields null here, which sends the slot to the Google
        // loader.
        if("google".equals(ad_type) || FormatUtil.isNullorEmpty(ad_type)){

            loadAd_Google();

        }

    }

    /**
     * The last MAX ad received, kept so the next MAX success can destroy it through the current
     * loader.
     */
    public MaxAd loadedNativeAd;
    public MaxNativeAdLoader nativeAdLoader;

    /**
     * Ignores its argument; ad content comes only from the loaders started in init.
     */
    public void setData(JSONObject object) {
    }
}
