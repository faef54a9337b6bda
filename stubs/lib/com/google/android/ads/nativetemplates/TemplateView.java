// Stand-in for Google's native-template view: a plain view that takes the style's background.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
	private UnifiedNativeAd _nativeAd = null;

	public TemplateView(Context context) {
		super(context);
	}

	public TemplateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStyles(NativeTemplateStyle styles) {
		if (styles.mainBackgroundColor != null) setBackground(styles.mainBackgroundColor);
	}

	public void setNativeAd(UnifiedNativeAd nativeAd) {
		// Only stored here; the library's TemplateView fills its headline, icon, media and other
		// views from the ad.
		_nativeAd = nativeAd;
	}
}
