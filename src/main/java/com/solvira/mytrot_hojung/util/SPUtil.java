package com.solvira.mytrot_hojung.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/** Named settings and member values over SPUtilBase. The app config keys are stored as "SPU_K_" + key. */
public class SPUtil extends SPUtilBase {
	private static final SPUtil _instance = new SPUtil();

	public static SPUtil getInstance() {
		return _instance;
	}

	/**
	 * Stores common_check_app_version's config_info: strings as strings, integers as ints, decimals
	 * as floats, objects as their JSON text. AD_REMOVE_INFO, BOARD_PROMO_INFO and AD_VIEW_LIMIT_YN go
	 * to "spu.pn.user", every other key to "spu.pn.sys".
	 */
	public void setAppConfig(Context ctx, JSONObject config) {
		if (config == null)
			return;
		SharedPreferences.Editor sys = getPref(ctx, PN_SYS).edit();
		SharedPreferences.Editor user = getPref(ctx, PN_USER).edit();
		Iterator<String> keys = config.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = config.opt(key);
			SharedPreferences.Editor editor = key.equals("AD_REMOVE_INFO") || key.equals("BOARD_PROMO_INFO")
					|| key.equals("AD_VIEW_LIMIT_YN") ? user : sys;
			String name = "SPU_K_" + key;
			if (value instanceof Double || value instanceof Float)
				editor.putFloat(name, ((Number) value).floatValue());
			else if (value instanceof Number)
				editor.putInt(name, ((Number) value).intValue());
			else if (value instanceof String || value instanceof JSONObject)
				editor.putString(name, value.toString());
		}
		sys.apply();
		user.apply();
	}

	public JSONObject getUserInfo(Context ctx) {
		return readJSONObject(ctx, PN_USER, SPU_K_USER_INFO);
	}

	/** A null member is not stored, so the stored one stays. */
	public void setUserInfo(Context ctx, JSONObject user) {
		if (user != null)
			writeString(ctx, PN_USER, SPU_K_USER_INFO, user.toString());
	}

	/** The member_no as a number, 0 before there is a member. */
	public int getUserNo(Context ctx) {
		try {
			return Integer.parseInt(getUserNoEnc(ctx));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean getIsLogin(Context ctx) {
		return !FormatUtil.isNullorEmpty(getUserNoEnc(ctx));
	}

	/** Clears both preference files (account withdrawal). */
	public void deleteAllInfo(Context ctx) {
		getPref(ctx, PN_SYS).edit().clear().apply();
		getPref(ctx, PN_USER).edit().clear().apply();
	}

	public String getAndroidID(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** True when the stored member says "Y" in ad_remove_yn; the app has no item store of its own. */
	public boolean getIsHaveAdRemoveItem(Context ctx) {
		return "Y".equals(JsonUtil.getString(getUserInfo(ctx), "ad_remove_yn"));
	}

	/** True when the stored member says "Y" in booster_yn. */
	public boolean getIsHaveBoosterItem(Context ctx) {
		return "Y".equals(JsonUtil.getString(getUserInfo(ctx), "booster_yn"));
	}

	public String getAdFullScreen(Context ctx) {
		return readString(ctx, PN_SYS, "SPU_K_AD_FULL_SCREEN", "Y");
	}

	public String getUseCaulyYn(Context ctx) {
		return readString(ctx, PN_SYS, "SPU_K_USE_CAULY_YN", "Y");
	}

	public String getUseWadYn(Context ctx) {
		return readString(ctx, PN_SYS, "SPU_K_USE_WAD_YN", "Y");
	}

	public String getAdViewLimitYn(Context ctx) {
		return readString(ctx, PN_USER, "SPU_K_AD_VIEW_LIMIT_YN", "N");
	}

	public boolean isAvailableBoard(Context ctx) {
		return "Y".equals(readString(ctx, PN_SYS, "SPU_K_AVAILABLE_BOARD_YN", "Y"));
	}

	public int getAvailableBoardLevel(Context ctx) {
		return getPref(ctx, PN_SYS).getInt("SPU_K_AVAILABLE_BOARD_LEVEL", 1);
	}

	public int getAmountTicketAd(Context ctx) {
		return getPref(ctx, PN_SYS).getInt("SPU_K_AD_TICKET_AMOUNT", 1);
	}

	public void setAdTicketAmount(Context ctx, int amount) {
		writeInt(ctx, PN_SYS, "SPU_K_AD_TICKET_AMOUNT", amount);
	}

	public void setAdPointAmount(Context ctx, float amount) {
		getPref(ctx, PN_SYS).edit().putFloat("SPU_K_AD_POINT_AMOUNT", amount).apply();
	}

	/** Seconds. */
	public long getClickAdViewGap(Context ctx) {
		return getPref(ctx, PN_SYS).getInt("SPU_K_CLICK_AD_VIEW_GAP", 60);
	}

	/** Seconds. */
	public int getAdLoadingTimeInterval(Context ctx) {
		return getPref(ctx, PN_SYS).getInt("SPU_K_AD_LOADING_TIME_INTERVAL", 60);
	}

	/** Callers divide by it, so a stored value below 1 gives the default 3. */
	public int getRepeatPpomkkiAd(Context ctx) {
		int repeat = getPref(ctx, PN_SYS).getInt("SPU_K_REPEAT_PPOMKKI_AD", 3);
		return repeat < 1 ? 3 : repeat;
	}

	/** Counts one more board entry and returns the new count: 1 on the first read. */
	public int getBoardEnterCount(Context ctx) {
		int count = getPref(ctx, PN_SYS).getInt("SPU_K_BOARD_ENTER_COUNT", 0) + 1;
		writeInt(ctx, PN_SYS, "SPU_K_BOARD_ENTER_COUNT", count);
		return count;
	}

	/** {btn_week, btn_month}, or null before the config arrives. */
	public JSONObject getBtnInfo(Context ctx) {
		return readJSONObject(ctx, PN_SYS, "SPU_K_BTN_INFO");
	}

	/** {reward_vote, reward_point}, or null before the config arrives. */
	public JSONObject getBoardPromoInfo(Context ctx) {
		return readJSONObject(ctx, PN_USER, "SPU_K_BOARD_PROMO_INFO");
	}

	/** Epoch ms of the last ad click, 0 when none. */
	public long getClickAdView(Context ctx) {
		return getPref(ctx, PN_SYS).getLong("SPU_K_CLICK_AD_VIEW", 0);
	}

	public void setClickAdView(Context ctx, long time) {
		getPref(ctx, PN_SYS).edit().putLong("SPU_K_CLICK_AD_VIEW", time).apply();
	}

	public String getYoutubeAlertDate(Context ctx) {
		return readString(ctx, PN_SYS, "SPU_K_YOUTUBE_ALERT_DATE", "");
	}

	public void setYoutubeAlertDate(Context ctx, String date) {
		writeString(ctx, PN_SYS, "SPU_K_YOUTUBE_ALERT_DATE", date);
	}

	/** The video list AtvVod plays, read back there with readJSONArray. */
	public void setYoutubeJsonArray(Context ctx, JSONArray array) {
		writeString(ctx, PN_SYS, "SPU_K_YOUTUBE_JSON_ARRAY", array == null ? "[]" : array.toString());
	}
}
