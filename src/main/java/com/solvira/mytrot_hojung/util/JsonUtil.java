package com.solvira.mytrot_hojung.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers. Every getter accepts a null object and returns its default for a missing key or a
 * JSON null: "" for strings, 0 for numbers, null for objects and arrays.
 */
public class JsonUtil {
	/** Prefix for image paths the server sends relative to its file host. */
	public static final String URL_PREFIX = "https://cdn.example";

	public static String getString(JSONObject json, String key) {
		return getString(json, key, "");
	}

	public static String getString(JSONObject json, String key, String def) {
		if (json == null || json.isNull(key))
			return def;
		return json.optString(key, def);
	}

	public static int getInteger(JSONObject json, String key) {
		return getInteger(json, key, 0);
	}

	public static int getInteger(JSONObject json, String key, int def) {
		if (json == null || json.isNull(key))
			return def;
		return json.optInt(key, def);
	}

	public static double getDouble(JSONObject json, String key) {
		return getDouble(json, key, 0);
	}

	public static double getDouble(JSONObject json, String key, double def) {
		if (json == null || json.isNull(key))
			return def;
		return json.optDouble(key, def);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return json == null ? null : json.optJSONObject(key);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return json == null ? null : json.optJSONArray(key);
	}

	/** The value as an absolute URL: a relative path gets the file host in front; "" stays "". */
	public static String getStringUrl(JSONObject json, String key) {
		String url = getString(json, key);
		if (url.length() > 0 && !url.startsWith("http"))
			url = URL_PREFIX + url;
		return url;
	}

	public static void puts(JSONObject json, String key, Object value) {
		if (json == null)
			return;
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** null when the text is null or not a JSON object. */
	public static JSONObject createObject(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** null when the text is null or not a JSON array. */
	public static JSONArray createArray(String text) {
		try {
			return new JSONArray(text);
		} catch (Exception e) {
			return null;
		}
	}
}
