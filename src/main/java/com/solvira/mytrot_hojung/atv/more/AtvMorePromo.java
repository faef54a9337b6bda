/*
 * Lets the member upload one gallery photo as proof of promoting the app. init reads the stored
 * promo info and shows the vote and point rewards in the hint. The button asks SelectPhotoManager
 * to pick from the gallery, and the pick comes back through onActivityResult to the manager.
 * onSelectImageDone then sends the file in a multipart request. A nonzero code shows the server
 * message and keeps the screen, while success shows the message and finishes the activity once
 * that alert is closed; onDestroy asks the manager to remove its temp file.
 */
package com.solvira.mytrot_hojung.atv.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.ProgressDialog;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.util.SelectPhotoManager;
import com.google.gson.JsonObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 홍보 인증: the rewards for a promotion proof shot, from SPU_K_BOARD_PROMO_INFO. The photo picked
 * is registered with the server, which credits the rewards; the screen closes after its notice.
 */
public class AtvMorePromo extends AtvBase implements SelectPhotoManager.PhotoSelectCallback {
	public TextView _txtHintPromo = null;
	public Button _btnPromo = null;

	/**
	 * Created once in init with this activity as its callback, so picks arrive in
	 * onSelectImageDone; onDestroy also uses it to clear the temp file.
	 */
	public SelectPhotoManager m_photoManger = null;

	@Override
	public void setView() {
		setView(R.layout.atv_more_promo);
	}

	@Override
	public void findView() {
		_txtHintPromo = findViewById(R.id.txtHintPromo);
		_btnPromo = findViewById(R.id.btnPromo);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("홍보 인증");
		_baseTopBottom.setVisibility(View.GONE);

		JSONObject objPromo = SPUtil.getInstance().getBoardPromoInfo(this);
		// 0 is passed as the fallback for both values; for example, reward_vote 5 and reward_point
		// 100 make the hint read 투표권 5장, 포인트 100P.
		int reward_vote = JsonUtil.getInteger(objPromo, "reward_vote", 0);
		int reward_point = JsonUtil.getInteger(objPromo, "reward_point", 0);
		String strDesc = String.format("마이트롯을 홍보하고 인증샷을 등록해주시면<br>투표권 <font color='red'>%d장</font>, 포인트 <font color='red'>%dP</font>를 드려요", reward_vote, reward_point);
		// Html.fromHtml turns the br tag into a line break and the font tags into the red amounts,
		// so plain setText would show the raw tags.
		_txtHintPromo.setText(Html.fromHtml(strDesc));

		// The null check keeps the existing manager and its callback if init runs again.
		if (m_photoManger == null) {
			m_photoManger = new SelectPhotoManager(this);
			m_photoManger.mCallback = this;
		}
	}

	@Override
	public void configureListener() {
		_btnPromo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_photoManger.doPickFromGallery();
			}
		});
	}

	public final void callApi_boardPromo_ins(File file) {
		// Every field is a multipart body: the command name as text, the value from getUserNoEnc
		// as text, and the photo as the pic1 file part.
		RequestBody ssidRq = RequestBody.create(MediaType.parse("text/plain"), "boardPromo.ins");
		RequestBody tokeRq = RequestBody.create(MediaType.parse("text/plain"), SPUtil.getInstance().getUserNoEnc(this));
		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		MultipartBody.Part pic1 = MultipartBody.Part.createFormData("pic1", file.getName(), requestFile);

		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).boardPromo_ins(ssidRq, tokeRq, pic1);
		// The progress dialog is dismissed in both callbacks below, so it never outlives the
		// request.
		final Dialog dialog = ProgressDialog.show(this, null, false);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				// Any nonzero code shows the server message without finishing, leaving the member
				// free to try another photo.
				if(code != 0) {
					new Alert().showAlert(AtvMorePromo.this, message);
					return;
				}
				Alert alert = new Alert();
				// The activity finishes only when the member closes the success alert, so the
				// server message is read before the screen goes away.
				alert._closeListener = new InterfaceSet.OnCloseListener() {
					@Override
					public void onClose(DialogInterface dialog, int which) {
						finish();
					}
				};
				alert.showAlert(AtvMorePromo.this, message);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 2: 갤러리 선택
		if (requestCode == SelectPhotoManager.REQ_PICK_FROM_GALLERY) {
			m_photoManger.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		if (m_photoManger != null) {
			m_photoManger.removeTempFile();
		}
		super.onDestroy();
	}

	@Override
	public void onSelectImageDone(Bitmap pBitmap, File pResultFile) {
		// A pick missing either the bitmap or the file sends nothing and shows no message.
		if (pBitmap != null && pResultFile != null) {
			callApi_boardPromo_ins(pResultFile);
		}
	}

	/**
	 * Failed picks and permission updates are ignored, so the screen simply stays as it was.
	 */
	@Override
	public void onFailedSelectImage(int failType, String failReason) {
	}

	@Override
	public void onPermissionUpdated(int requestCode, boolean permitted) {
	}
}
