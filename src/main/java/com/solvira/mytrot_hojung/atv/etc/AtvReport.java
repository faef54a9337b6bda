/*
 * Report form for a post or comment. The target member, post number, artist board id and report
 * type arrive as intent extras, and the typed text is sent to the server. The send button rejects
 * blank input before callApi_accuse_ins_direct() shows a progress dialog and posts the report. A
 * nonzero result shows the server's message and keeps the form open. Success shows a confirmation
 * and closes the screen once that alert is dismissed.
 */
package com.solvira.mytrot_hojung.atv.etc;

import com.solvira.mytrot_hojung.util.ProgressDialog;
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
import com.solvira.mytrot_hojung.util.SPUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @brief 신고하기: 입력한 내용으로 게시글/댓글을 신고한다.
 */
public class AtvReport extends AtvBase {
	public EditText _edtReport			= null;
	public Button _btnSend				= null;

	public String _member_no			= "";
	public int _board_no				= -1;
	public String _artist_board_id		= "";
	public String _accuse_type			= "";	// "B": 게시글, "C": 댓글

	@Override
	public boolean getBundle() {
		// A missing extra leaves null for the strings and -1 for the post number, and these are
		// sent to the server as they are.
		_member_no = getIntent().getStringExtra("EXTRAS_MEMBER_NO");
		_board_no = getIntent().getIntExtra("EXTRAS_BOARD_NO", -1);
		_artist_board_id = getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");
		_accuse_type = getIntent().getStringExtra("EXTRAS_ACCUSE_TYPE");
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_report);
	}

	@Override
	public void findView() {
		_edtReport = findViewById(R.id.edtReport);
		_btnSend = findViewById(R.id.btnSend);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("신고하기");
		_baseTopBottom.setVisibility(View.GONE);
	}

	@Override
	public void configureListener() {
		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that input made only of spaces or newlines counts as empty.
				String cont = _edtReport.getText().toString().trim();
				if(FormatUtil.isNullorEmpty(cont)) {
					new Alert().showAlert(AtvReport.this, "신고 내용을 입력해주세요.");
					return;
				}
				callApi_accuse_ins_direct(cont);
			}
		});
	}

	public final void callApi_accuse_ins_direct(String cont) {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).accuse_ins_direct(
				SPUtil.getInstance().getUserNoEnc(this), _member_no, _accuse_type,
				"99", cont, _board_no, _artist_board_id, -1);
		final Dialog dialog = ProgressDialog.show(this, null, false);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// A network failure only removes the dialog; the typed text stays, so the user can
				// send again.
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				if(code != 0) {
					new Alert().showAlert(AtvReport.this, message);
					return;
				}

				// The server's message takes priority; the fixed text is used only when that
				// message is empty.
				if(FormatUtil.isNullorEmpty(message)) message = "신고 접수가 완료 되었습니다.\n\n최대한 빨리 확인/처리해서 회신 드리겠습니다.";
				Alert alert = new Alert();
				// Finishing waits until the user closes the alert, so the confirmation is seen
				// before the screen goes.
				alert._closeListener = new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						finish();
					}
				};
				alert.showAlert(AtvReport.this, message);
			}
		});
	}
}
