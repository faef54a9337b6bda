// Stand-in for Google Mobile Ads' native ad options and their builder.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
	public static final int ADCHOICES_TOP_LEFT = 0;

	public static class Builder {
		public Builder setReturnUrlsForImageAssets(boolean value) {
			return this;
		}

		public Builder setAdChoicesPlacement(int placement) {
			return this;
		}

		public Builder setMediaAspectRatio(int ratio) {
			return this;
		}

		public NativeAdOptions build() {
			return new NativeAdOptions();
		}
	}
}
