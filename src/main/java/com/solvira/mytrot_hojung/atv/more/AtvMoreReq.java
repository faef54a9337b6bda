/*
 * Sends a free-text request to the server under the type taken from the intent, which defaults to
 * "1" when the extra is absent. init chooses the title and hint from that type. The send button
 * trims the text, rejects empty input and calls inquiry_ins with the getUserNoEnc value, the type
 * and the text. On a zero code, type "2" shows a receipt alert and finishes when it is closed,
 * while every other type sets RESULT_OK and finishes at once.
 */
package com.solvira.mytrot_hojung.atv.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.ProgressDialog;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 영상 추가 요청 (EXTRAS_TYPE "1") / 문의하기 ("2"): the text goes to the server with its type. Once
 * stored, a video request returns RESULT_OK (AtvMore then opens the search popup) and an inquiry
 * closes after a notice.
 */
public class AtvMoreReq extends AtvBase {
	/**
	 * Every value other than "2" is handled as a video request both in init and on success; for
	 * example, "3" behaves exactly like "1".
	 */
	public String _type = "1";

	public EditText _edtReq = null;
	public Button _btnSend = null;

	@Override
	public boolean getBundle() {
		String type = getIntent().getStringExtra("EXTRAS_TYPE");
		// A missing extra keeps the default "1". getBundle always returns true.
		if(type != null) _type = type;
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_more_req);
	}

	@Override
	public void findView() {
		_edtReq = findViewById(R.id.edtReq);
		_btnSend = findViewById(R.id.btnSend);
	}

	@Override
	public void init() {
		_baseTopBottom.setVisibility(View.GONE);
		if("2".equals(_type)) {
			_txtTopTitle.setText("문의하기");
			_edtReq.setHint("문의 내용을 입력해주세요.");
		} else {
			_txtTopTitle.setText("영상 추가 요청");
			_edtReq.setHint("추가를 원하는 영상(가수, 곡명)을 입력해주세요.");
		}
	}

	@Override
	public void configureListener() {
		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming before the check means text made only of spaces counts as empty and is
				// rejected.
				String cont = _edtReq.getText().toString().trim();
				if(FormatUtil.isNullorEmpty(cont)) {
					new Alert().showAlert(AtvMoreReq.this, "내용을 입력해주세요.");
					return;
				}

				callApi_inquiry_ins(cont);
			}
		});
	}

	public final void callApi_inquiry_ins(String cont) {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).inquiry_ins(SPUtil.getInstance().getUserNoEnc(this), _type, cont);
		final Dialog dialog = ProgressDialog.show(this, null);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				// A nonzero code shows the server message and leaves the typed text in place for
				// another try.
				if(code != 0) {
					new Alert().showAlert(AtvMoreReq.this, message);
					return;
				}

				if("2".equals(_type)) {
					Alert alert = new Alert();
					alert._closeListener = new InterfaceSet.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int which) {
							finish();
						}
					};
					alert.showAlert(AtvMoreReq.this, "문의가 접수되었습니다.");
				} else {
					// RESULT_OK lets the caller act on a stored video request; the inquiry branch
					// above never sets a result.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
