// Stand-in for Cauly's native ad view: a plain view. request() reports received on the main
// thread; attachToView puts this view into the given container.
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CaulyNativeAdView extends FrameLayout {
	private CaulyNativeAdViewListener _listener = null;

	public CaulyNativeAdView(Context context) {
		super(context);
	}

	public CaulyNativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdInfo(CaulyAdInfo adInfo) {
	}

	public void setAdViewListener(CaulyNativeAdViewListener listener) {
		_listener = listener;
	}

	public void request() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (_listener != null) _listener.onReceiveNativeAd(CaulyNativeAdView.this, true);
			}
		});
	}

	public void attachToView(ViewGroup parent) {
		if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
		parent.addView(this);
	}
}
