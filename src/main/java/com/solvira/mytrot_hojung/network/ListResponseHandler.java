package com.solvira.mytrot_hojung.network;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;

import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Reply of a list call: data.list replaces the rows of the list, whose no-data view shows when it
 * is empty; a non-zero code shows the server message. onList runs after the rows are set.
 */
public class ListResponseHandler extends CustomJsonHttpResponseHandler {
	final Dialog dialog;
	final GListView list;

	public ListResponseHandler(Context _context, String _keyValue, Dialog _dialog, GListView _list) {
		super(_context, _keyValue);

		dialog = _dialog;
		list = _list;
	}

	@Override
	public void onFailure(Call<JsonObject> call, Throwable t) {
		ProgressDialog.dismiss(dialog);
	}

	@Override
	public void onResponse(int code, String message, JSONObject json) {
		ProgressDialog.dismiss(dialog);
		if(code != 0) {
			new Alert().showAlert(_context, message);
			return;
		}
		list.removeAll();
		list.addItems(JsonUtil.getJSONArray(JsonUtil.getJSONObject(json, "data"), "list"));
		list.setNoDataVisibility(list.getCountAll() < 1);
		onList();
	}

	public void onList() {
	}
}
