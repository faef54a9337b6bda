/*
 * Shows one VS board with two items and lets the member pick one. getBundle reads the board
 * number, init requests vs_view, and each pick button sends vs_pick with that item's number. Both
 * requests go through callApi_vs, which stores the reply's data in _json and redraws the title,
 * images and counts via setDataBinding. A pick reply also shows the server message, so the vote is
 * announced and the counts refresh from the same reply.
 */
package com.solvira.mytrot_hojung.atv.star;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @brief VS 상세: FrgVs 가 넘긴 VS 의 두 항목과 투표 수. 둘 중 하나를 한 번 선택(투표)한다.
 */
public class AtvVsInfo extends AtvBase {
	public TextView _txtTitle			= null;
	/**
	 * Index 0 is item A and index 1 is item B, matching positions 0 and 1 of the item array in
	 * _json.
	 */
	public ImageView[] _imgItem			= new ImageView[2];
	public TextView[] _txtCnt			= new TextView[2];
	public TextView[] _btnPick			= new TextView[2];

	/**
	 * This is -1 when the extra is missing, and that value is sent as is in both calls.
	 */
	public int _board_no				= -1;
	public JSONObject _json				= null;

	@Override
	public boolean getBundle() {
		_board_no = getIntent().getIntExtra("EXTRAS_BOARD_NO", -1);
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_vs_info);
	}

	@Override
	public void findView() {
		_txtTitle = findViewById(R.id.txtTitle);
		_imgItem[0] = findViewById(R.id.imgItemA);
		_imgItem[1] = findViewById(R.id.imgItemB);
		_txtCnt[0] = findViewById(R.id.txtCntA);
		_txtCnt[1] = findViewById(R.id.txtCntB);
		_btnPick[0] = findViewById(R.id.btnPickA);
		_btnPick[1] = findViewById(R.id.btnPickB);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("VS");
		_baseTopBottom.setVisibility(View.GONE);

		callApi_vs(APIClient.getClient().create(APIInterface.class).vs_view(SPUtil.getInstance().getUserNoEnc(this), _board_no), false);
	}

	@Override
	public void configureListener() {
		for(int k = 0; k < 2; k++) {
			// The loop index is copied into a final local so that each anonymous listener captures
			// its own button's position.
			final int index = k;
			_btnPick[k].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks made before the first successful load are ignored, because the item
					// numbers come from _json.
					if(_json == null) return;
					JSONObject item = JsonUtil.getJSONObject(JsonUtil.getJSONArray(_json, "item"), index);
					callApi_vs(APIClient.getClient().create(APIInterface.class).vs_pick(SPUtil.getInstance().getUserNoEnc(AtvVsInfo.this), _board_no, JsonUtil.getInteger(item, "no")), true);
				}
			});
		}
	}

	/**
	 * vs_view 또는 vs_pick: 응답의 VS 를 보여준다. 선택(is_pick)이면 서버 메세지를 띄운다.
	 */
	public final void callApi_vs(Call<JsonObject> call, final boolean is_pick) {
		final Dialog dialog = ProgressDialog.show(this, null);
		call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int code, String message, JSONObject json) {
				ProgressDialog.dismiss(dialog);
				// Errors always show the message, and successful picks show it too, while a
				// successful view stays silent; for example, code 0 with is_pick false only
				// rebinds.
				if(code != 0 || is_pick) new Alert().showAlert(AtvVsInfo.this, message);
				// On a nonzero code _json and the screen keep their previous contents.
				if(code != 0) return;
				_json = JsonUtil.getJSONObject(json, "data");
				setDataBinding();
			}
		});
	}

	public void setDataBinding() {
		_txtTitle.setText(JsonUtil.getString(_json, "title"));
		for(int k = 0; k < 2; k++) {
			JSONObject item = JsonUtil.getJSONObject(JsonUtil.getJSONArray(_json, "item"), k);
			String img01 = JsonUtil.getStringUrl(item, "img01");
			// An empty URL leaves the image view as it was, without even the placeholder.
			if (!FormatUtil.isNullorEmpty(img01)) {
				Picasso.with(this).load(img01).fit().placeholder(R.drawable.img_noimg).into(_imgItem[k]);
			}
			_txtCnt[k].setText(String.format("투표 %s명", FormatUtil.toPriceFormat(JsonUtil.getInteger(item, "pick_cnt"))));
		}
	}
}
