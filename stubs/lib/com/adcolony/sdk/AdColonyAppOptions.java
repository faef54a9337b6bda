// Stand-in for AdColony's app options: the options the SDK keeps, set through setUserID and
// setKeepScreenOn.
package com.adcolony.sdk;

import org.json.JSONObject;

public class AdColonyAppOptions {
	private final JSONObject options = new JSONObject();

	public AdColonyAppOptions setUserID(String userId) {
		return put("user_id", userId);
	}

	public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
		return put("keep_screen_on", String.valueOf(keepScreenOn));
	}

	private AdColonyAppOptions put(String key, String value) {
		try {
			options.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
}
