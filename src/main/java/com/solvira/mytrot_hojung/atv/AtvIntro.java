/*
 * Startup screen that fetches the member record for the stored encoded member number, saves it,
 * and moves on to the home screen. init() starts the request. A failed call leaves the user on
 * this screen, and a nonzero result code does too, after showing an alert. On success the
 * response's "data" object is stored through SPUtil. gotoHome() then forwards any push launch data
 * to AtvVote and closes this screen.
 */
package com.solvira.mytrot_hojung.atv;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.vote.AtvVote;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @brief 시작 화면: 회원 정보를 받아 저장한 뒤 홈(AtvVote)으로 이동
 */
public class AtvIntro extends AtvBase {

	@Override
	public void setView() {
		setView(R.layout.atv_intro);
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
		callApi_member_get_by_no();
	}

	@Override
	public void configureListener() {
	}

	// 저장된 토큰(처음에는 "")으로 회원 정보를 받는다.
	public final void callApi_member_get_by_no() {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).member_get_by_no(SPUtil.getInstance().getUserNoEnc(this));
		// The dialog is dismissed in both the failure and the response callbacks.
		final Dialog dialog = ProgressDialog.show(this, null);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				if(code != 0) {
					new Alert().showAlert(AtvIntro.this, message);
					return;
				}

				// Saved before leaving, so the next screens can read the member record from
				// preferences.
				SPUtil.getInstance().setUserInfo(AtvIntro.this, JsonUtil.getJSONObject(json, "data"));
				gotoHome();
			}
		});
	}

	// 푸시로 시작한 경우 받은 action 과 "push" 번들을 그대로 넘긴다.
	public void gotoHome() {
		Intent intent = new Intent();
		intent.setClass(this, AtvVote.class);
		intent.setAction(getIntent().getAction());
		Bundle b = getIntent().getBundleExtra("push");
		if(b != null) intent.putExtra("push", b);
		startActivity(intent);
		// Finishing the intro keeps back from returning to it.
		finish();
	}
}
