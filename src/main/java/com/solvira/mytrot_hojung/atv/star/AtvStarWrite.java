/*
 * Composes a board post. getBundle reads the type and board id, falling back to the stored
 * member's board id when none is passed. init shows the photo button only for type 2, and a picked
 * photo is kept in _file and previewed by onSelectImageDone. Send checks for text, and for type 2
 * also a photo, then posts a multipart request. The request carries the command name, the
 * getUserNoEnc value, the board id, the type as category, the text, and the photo part when there
 * is one. A zero code sets RESULT_OK and finishes; other codes show the server message.
 */
package com.solvira.mytrot_hojung.atv.star;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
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
 * @brief 글쓰기: EXTRAS_TYPE 2 = 갤러리(사진 + 글), 1 / 99 = 별방 글. 등록되면 RESULT_OK 로 닫힌다.
 */
public class AtvStarWrite extends AtvBase implements SelectPhotoManager.PhotoSelectCallback {
	public ImageView _imgPhoto			= null;
	public Button _btnPhoto				= null;
	public EditText _edtCont			= null;
	public Button _btnSend				= null;

	public int _type					= -1;	// 2: 갤러리, 1: 별방 오픈, 99: 별방 비밀
	/**
	 * Filled by getBundle from the extra or the stored member, and sent unchanged as the board
	 * field.
	 */
	public String _artist_board_id		= "";

	public SelectPhotoManager m_photoManger = null;
	/**
	 * Set only by onSelectImageDone. While it is null no pic1 part is built, and a type 2 post is
	 * refused before sending.
	 */
	public File _file					= null;

	@Override
	public boolean getBundle() {
		// This is -1 when the extra is missing. The photo button then stays hidden and the
		// category sent is "-1".
		_type = getIntent().getIntExtra("EXTRAS_TYPE", -1);
		_artist_board_id = getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");
		// 광고를 거쳐 열리면 게시판 id 가 없으므로 저장된 회원 정보의 것을 쓴다.
		if(FormatUtil.isNullorEmpty(_artist_board_id)) {
			// The stored member JSON is read from the preference name and key given here, and only
			// its artist_board_id is used.
			JSONObject user = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
			_artist_board_id = JsonUtil.getString(user, "artist_board_id");
		}
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_star_write);
	}

	@Override
	public void findView() {
		_imgPhoto = findViewById(R.id.imgPhoto);
		_btnPhoto = findViewById(R.id.btnPhoto);
		_edtCont = findViewById(R.id.edtCont);
		_btnSend = findViewById(R.id.btnSend);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("글쓰기");
		_baseTopBottom.setVisibility(View.GONE);

		// 사진은 갤러리 글에만 붙는다.
		_btnPhoto.setVisibility(_type == 2 ? View.VISIBLE : View.GONE);
		// The preview stays hidden until onSelectImageDone receives a photo and shows it.
		_imgPhoto.setVisibility(View.GONE);

		if (m_photoManger == null) {
			m_photoManger = new SelectPhotoManager(this);
			m_photoManger.mCallback = this;
		}
	}

	@Override
	public void configureListener() {
		_btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_photoManger.doPickFromGallery();
			}
		});

		_btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cont = _edtCont.getText().toString().trim();
				if(FormatUtil.isNullorEmpty(cont)) {
					new Alert().showAlert(AtvStarWrite.this, "내용을 입력해주세요.");
					return;
				}
				// The photo is checked after the text, so a post lacking both reports the missing
				// text first.
				if(_type == 2 && _file == null) {
					new Alert().showAlert(AtvStarWrite.this, "사진을 선택해주세요.");
					return;
				}
				callApi_boardStar_ins(cont);
			}
		});
	}

	public final void callApi_boardStar_ins(String cont) {
		RequestBody ssidRq = RequestBody.create(MediaType.parse("text/plain"), "boardStar.ins");
		RequestBody tokeRq = RequestBody.create(MediaType.parse("text/plain"), SPUtil.getInstance().getUserNoEnc(this));
		RequestBody artistBoardIdRq = RequestBody.create(MediaType.parse("text/plain"), _artist_board_id);
		// The category is the type as a string; for example, type 99 sends "99" and type 2 sends
		// "2".
		RequestBody categoryRq = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(_type));
		RequestBody contRq = RequestBody.create(MediaType.parse("text/plain"), cont);

		// pic1 stays null for posts without a photo, and that null is what boardStar_ins receives.
		MultipartBody.Part pic1 = null;
		if (_file != null) {
			RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), _file);
			pic1 = MultipartBody.Part.createFormData("pic1", _file.getName(), requestFile);
		}

		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).boardStar_ins(ssidRq, tokeRq, artistBoardIdRq, categoryRq, contRq, pic1);
		final Dialog dialog = ProgressDialog.show(this, null, false);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				// A nonzero code shows the message and keeps the text and chosen photo, so the
				// post can be sent again.
				if(code != 0) {
					new Alert().showAlert(AtvStarWrite.this, message);
					return;
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 2: 갤러리 선택, 69: 자르기
		if (requestCode == 69 || requestCode == SelectPhotoManager.REQ_PICK_FROM_GALLERY) {
			// Only these two codes reach the photo manager; every other code stops at the base
			// class.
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
		// A pick missing the bitmap or the file leaves the earlier photo and preview untouched; a
		// complete pick replaces both.
		if (pBitmap != null && pResultFile != null) {
			_file = pResultFile;
			_imgPhoto.setImageBitmap(pBitmap);
			_imgPhoto.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Failed picks and permission updates are ignored, so the screen stays as it was.
	 */
	@Override
	public void onFailedSelectImage(int failType, String failReason) {
	}

	@Override
	public void onPermissionUpdated(int requestCode, boolean permitted) {
	}
}
