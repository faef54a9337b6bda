package com.solvira.mytrot_hojung.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the app's two preference files, "spu.pn.sys" (app settings) and "spu.pn.user"
 * (the member), both MODE_PRIVATE. JSON values are stored as their text.
 */
public class SPUtilBase {
	public static final String PN_SYS = "spu.pn.sys";
	public static final String PN_USER = "spu.pn.user";
	public static final String SPU_K_USER_INFO = "SPU_K_USER_INFO";

	public SharedPreferences getPref(Context ctx, String pref) {
		return ctx.getSharedPreferences(pref, Context.MODE_PRIVATE);
	}

	public String readString(Context ctx, String pref, String key, String def) {
		return getPref(ctx, pref).getString(key, def);
	}

	public void writeString(Context ctx, String pref, String key, String value) {
		getPref(ctx, pref).edit().putString(key, value).apply();
	}

	public void writeInt(Context ctx, String pref, String key, int value) {
		getPref(ctx, pref).edit().putInt(key, value).apply();
	}

	public boolean readBoolean(Context ctx, String pref, String key, boolean def) {
		return getPref(ctx, pref).getBoolean(key, def);
	}

	public void writeBoolean(Context ctx, String pref, String key, boolean value) {
		getPref(ctx, pref).edit().putBoolean(key, value).apply();
	}

	/** null when nothing is stored under the key. */
	public JSONObject readJSONObject(Context ctx, String pref, String key) {
		return JsonUtil.createObject(readString(ctx, pref, key, null));
	}

	/** An empty array when nothing is stored under the key. */
	public JSONArray readJSONArray(Context ctx, String pref, String key) {
		JSONArray array = JsonUtil.createArray(readString(ctx, pref, key, null));
		return array == null ? new JSONArray() : array;
	}

	/** The member's token: the member_no of the stored member, "" before there is one. */
	public String getUserNoEnc(Context ctx) {
		return JsonUtil.getString(readJSONObject(ctx, PN_USER, SPU_K_USER_INFO), "member_no");
	}
}
