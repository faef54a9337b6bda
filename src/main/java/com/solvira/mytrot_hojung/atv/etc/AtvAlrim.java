/*
 * Notification list screen that requests the member's notifications and shows each one as a row
 * with its text and time. Tapping a row opens the related post in AtvStarRoomInfo. It reuses the
 * atv_alrim layout, with its header hidden, and row_point rows. The request is sent once from
 * init(), and ListResponseHandler fills the list and handles the progress dialog.
 */
package com.solvira.mytrot_hojung.atv.etc;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.ListResponseHandler;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SliderListView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @brief 알림 화면: 내 글의 댓글, 내 댓글의 답글 알림 (최신순). 목록을 열면 서버가 읽음 처리한다.
 */
public class AtvAlrim extends AtvBase implements GListView.IMakeView {
	public SliderListView _sliderList;
	public GListView _list				= null;
	public View _baseNoData				= null;
	public TextView _txtNoData			= null;

	@Override
	public void setView() {
		setView(R.layout.atv_alrim);
	}

	@Override
	public void findView() {
		_sliderList = findViewById(R.id.sliderList);
		_list = findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);

		findViewById(R.id.baseHeader).setVisibility(View.GONE);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("알림");
		_baseTopBottom.setVisibility(View.GONE);

		_list.setViewMaker(R.layout.row_point, this);
		_list.setNoData(_baseNoData);
		_txtNoData.setText("알림이 없습니다.");

		callApi_push_listing();
	}

	@Override
	public void configureListener() {
	}

	public final void callApi_push_listing() {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).push_listing(SPUtil.getInstance().getUserNoEnc(this));
		// There is no onList override, so nothing beyond filling the list happens after loading.
		call.enqueue(new ListResponseHandler(this, call.toString(), ProgressDialog.show(this, null), _list));
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		JSONObject data = adapter.getItem(position);
		// Captured per row, so each row's click opens its own post.
		final int board_no = JsonUtil.getInteger(data, "board_no");

		((TextView) convertView.findViewById(R.id.txtTitle)).setText(JsonUtil.getString(data, "cont"));
		((TextView) convertView.findViewById(R.id.txtDate)).setText(JsonUtil.getString(data, "reg_dttm").substring(0, 16));

		// 알림의 게시글 보기 (푸시 40/41 과 같이)
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AtvAlrim.this, AtvStarRoomInfo.class);
				intent.putExtra("EXTRAS_BOARD_NO", board_no);
				startActivity(intent);
			}
		});
		return convertView;
	}
}
