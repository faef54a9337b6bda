// Stand-in for AdColony's internal helper class "a": a(options, key, value) puts one option.
package com.adcolony.sdk;

import org.json.JSONObject;

public class a {
	public static boolean a(JSONObject options, String key, String value) {
		try {
			options.put(key, value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
