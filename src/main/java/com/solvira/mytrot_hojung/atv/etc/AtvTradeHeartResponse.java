/*
 * Handles the server's reply to a points-to-hearts trade; both callbacks dismiss the progress
 * dialog first. Code 0 shows a success alert, using a default message if the server sent none, and
 * closing that alert finishes AtvTrade through AtvTradeHeartCloseListener. Any other code shows
 * the server's message and leaves the screen open for another try.
 */
package com.solvira.mytrot_hojung.atv.etc;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;

import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 결과 수행
 */

public class AtvTradeHeartResponse extends CustomJsonHttpResponseHandler {
	/**
	 * The listener uses this field to finish the activity.
	 */
	final AtvTrade trade;

	final Dialog dialog;

	public AtvTradeHeartResponse(AtvTrade _atv, Context _context, String _keyValue, Dialog _dialog) {
		super(_context, _keyValue);

		trade = _atv;
		dialog = _dialog;
	}

	@Override
	public void onFailure(Call<JsonObject> call, Throwable t) {
		// Only dismisses the dialog; no message is shown for a network failure.
		ProgressDialog.dismiss(dialog);
	}

	/**
	 * 결과 수행
	 * @param _code         response 결과
	 * @param _message      response 메세지 표시용
	 * @param _jsonObject   response 전체 json
	 */
	@Override
	public void onResponse(int _code, String _message, JSONObject _jsonObject) {
		ProgressDialog.dismiss(dialog);
		if (_code == 0) {
			// 교환완료
			if (FormatUtil.isNullorEmpty(_message)) {
				_message = "교환이 완료 되었습니다.";
			}
			/* Alert Listener */
			Alert alert = new Alert();
			// Passes this handler so the listener can reach trade when the alert closes.
			alert._closeListener = new AtvTradeHeartCloseListener(this);
			alert.showAlert(trade, _message);
			/* Alert Listener */

		} else {
			// 오류
			new Alert().showAlert(trade, _message);
		}
	}
}
