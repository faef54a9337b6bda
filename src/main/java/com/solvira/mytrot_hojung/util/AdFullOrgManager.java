package com.solvira.mytrot_hojung.util;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.solvira.mytrot_hojung.common.Constants;

/**
 * The ad manager each AtvBase screen holds (_adFullOrgManager), used when
 * Constants.IS_VIEW_SEQ_AD is false. It runs the same networks, close handling and reward as
 * AdFullManager; its calls pick the order in which ready ads are shown.
 */
public class AdFullOrgManager extends AdFullManager {

	public AdFullOrgManager(Activity activity) {
		super(activity);
	}

	/** Requests ads: from every network (none) or from the one named. isFirstInit starts the show order from the first network again. */
	public void initAd(Constants.enum_ad ad, boolean isFirstInit) {
		if (isFirstInit)
			_last_ad = Constants.enum_ad.none;
		if (ad == Constants.enum_ad.none)
			loadAd(Constants.enum_ad_type.none);
		else
			loadAd(findAd(ad));
	}

	/** Shows the next ready ad, interstitials first; with only, interstitials alone. */
	public boolean showAdOrder(boolean only) {
		return showAd(Constants.enum_ad_type.full, only);
	}

	/** Shows the next ready ad, rewarded ones first; with only, rewarded ones alone. */
	public boolean showAdOrderReward(boolean only) {
		return showAd(Constants.enum_ad_type.reward, only);
	}

	/** Shows the next ready interstitial. */
	public boolean showAdOrder_Interstitial() {
		return showAd(Constants.enum_ad_type.full, true);
	}

	/**
	 * Shows the next ready ad of any type, rewarded ones first when reward is set. adSize is the
	 * screen's banner size; a full-screen ad does not use it.
	 */
	public boolean show(AdSize adSize, boolean reward) {
		return showAd(reward ? Constants.enum_ad_type.reward : Constants.enum_ad_type.none, false);
	}
}
