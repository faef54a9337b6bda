package com.solvira.mytrot_hojung.network;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback for every server call. The reply {"code", "message", "data"} is handed to
 * onResponse(code, message, whole reply); a non-2xx status or a body that is not a JSON object
 * goes to onFailure. Retrofit calls back on the main thread.
 */
public abstract class CustomJsonHttpResponseHandler implements Callback<JsonObject> {
	public Context _context;
	public String _tag;

	public CustomJsonHttpResponseHandler(Context context, String tag) {
		_context = context;
		_tag = tag;
	}

	public abstract void onResponse(int code, String message, JSONObject root);

	@Override
	public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
		JsonObject body = response.body();
		if (!response.isSuccessful() || body == null) {
			onFailure(call, new IOException("HTTP " + response.code()));
			return;
		}
		JSONObject root;
		try {
			root = new JSONObject(body.toString());
		} catch (JSONException e) {
			onFailure(call, e);
			return;
		}
		onResponse(root.optInt("code", -1), root.optString("message", ""), root);
	}
}
