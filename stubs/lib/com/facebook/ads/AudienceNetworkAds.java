// Stand-in for Facebook Audience Network's initializer: isInitialized and
// buildInitSettings(...).withInitListener(...).initialize(), which reports on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
	private static boolean _initialized = false;

	public interface InitListener {
		void onInitialized(InitResult result);
	}

	public static class InitResult {
	}

	public static class InitSettingsBuilder {
		private InitListener _listener = null;

		public InitSettingsBuilder withInitListener(InitListener listener) {
			_listener = listener;
			return this;
		}

		public void initialize() {
			// The flag is set before the listener runs, so isInitialized turns true at once.
			_initialized = true;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					if (_listener != null) _listener.onInitialized(new InitResult());
				}
			});
		}
	}

	public static boolean isInitialized(Context context) {
		return _initialized;
	}

	public static InitSettingsBuilder buildInitSettings(Context context) {
		return new InitSettingsBuilder();
	}
}
