// Stand-in for the AdMob Facebook mediation extras builder.
package com.google.ads.mediation.facebook;

import android.os.Bundle;

/**
 * Keeps one flag and puts it in a new Bundle under "native_banner" each time build() is called.
 */
public class FacebookExtras {
	private boolean _nativeBanner = false;

	public FacebookExtras setNativeBanner(boolean nativeBanner) {
		_nativeBanner = nativeBanner;
		return this;
	}

	public Bundle build() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("native_banner", _nativeBanner);
		return bundle;
	}
}
