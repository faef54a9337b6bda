package com.solvira.mytrot_hojung.util;

import android.app.Activity;
import android.content.Context;

/**
 * The app-open ad's settings, made once by MyTrotApp: the application and the ad unit, and the
 * screen it would show over (none at start).
 */
public class AppOpenAdManager {
	public Context _context;
	public String _adUnitId;
	public Activity _currentActivity;

	public static class Builder {
		public Context _context;
		public String _adUnitId;

		public Builder(Context context, String adUnitId) {
			_context = context;
			_adUnitId = adUnitId;
		}
	}

	public AppOpenAdManager(Builder builder, Activity currentActivity) {
		_context = builder._context;
		_adUnitId = builder._adUnitId;
		_currentActivity = currentActivity;
	}
}
