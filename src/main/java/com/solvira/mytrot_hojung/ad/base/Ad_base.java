package com.solvira.mytrot_hojung.ad.base;

import android.app.Activity;
import android.content.Context;

import com.solvira.mytrot_hojung.common.Constants;

/**
 * One full-screen ad network. The manager sets the fields, calls initLoad() and later showAd();
 * the network reports back through _onAdInitListener.
 */
public abstract class Ad_base {
	public Activity _activity = null;
	public Context _context = null;
	public Constants.enum_ad _enum_ad = Constants.enum_ad.none;
	public OnAdInitListener _onAdInitListener = null;

	public interface OnAdInitListener {
		/** An ad is loaded and can be shown. */
		void onInitComplete(Constants.enum_ad ad, Ad_base adBase);

		/** No ad could be loaded, or the loaded one is no longer usable. */
		void onInitFail(Constants.enum_ad ad);

		/** The ad that showAd() started is over. */
		void onShowAndClose(Constants.enum_ad ad);
	}

	/** Requests an ad. */
	public abstract void initLoad();

	/** Shows the loaded ad; true when it was started. */
	public abstract boolean showAd();
}
