// Stand-in for AdColony's app options: the options object the SDK keeps (field d) and
// setKeepScreenOn.
package com.adcolony.sdk;

import org.json.JSONObject;

public class AdColonyAppOptions {
	public JSONObject d = new JSONObject();

	public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
		a.a(d, "keep_screen_on", String.valueOf(keepScreenOn));
		return this;
	}
}
