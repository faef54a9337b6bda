/*
 * Attendance screen that shows the cached member's nickname and level, then loads this month's
 * attendance rows from the server into a GListView. ListResponseHandler fills the list and then
 * calls onList(), where the day count is shown. makeView() draws each row with just its date. The
 * no-data view and its message are registered with the list before the request is sent.
 */
package com.solvira.mytrot_hojung.atv.attend;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.ListResponseHandler;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * @brief 출석부: 이번 달에 출석한 날과 그 수 (서버의 출석 기록)
 */
public class AtvAttend extends AtvBase implements GListView.IMakeView {
	public TextView _txtNick			= null;
	public TextView _txtAttendCnt		= null;
	public GListView _list				= null;
	public View _baseNoData				= null;
	public TextView _txtNoData			= null;

	@Override
	public void setView() {
		setView(R.layout.atv_attend);
	}

	@Override
	public void findView() {
		_txtNick = findViewById(R.id.txtNick);
		_txtAttendCnt = findViewById(R.id.txtAttendCnt);
		_list = findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("출석부");
		_baseTopBottom.setVisibility(View.GONE);

		// Reads the cached member record; nothing on this screen refreshes it from the server.
		JSONObject user = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
		// For example, nick "A" with lv 3 gives "A Lv.3".
		_txtNick.setText(JsonUtil.getString(user, "nick") + " Lv." + JsonUtil.getInteger(user, "lv"));

		_list.setViewMaker(R.layout.row_point, this);
		_list.setNoData(_baseNoData);
		_txtNoData.setText("출석 기록이 없습니다.");

		callApi_attendance_listing();
	}

	@Override
	public void configureListener() {
	}

	public final void callApi_attendance_listing() {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).attendance_listing(SPUtil.getInstance().getUserNoEnc(this));
		// The handler is given the progress dialog and the list and takes care of both; this
		// subclass only adds the count update.
		call.enqueue(new ListResponseHandler(this, call.toString(), ProgressDialog.show(this, null), _list) {
			@Override
			public void onList() {
				// Runs after the rows are loaded; when getCountAll() returns 12, the label reads
				// "이번 달 출석 : 12일".
				_txtAttendCnt.setText("이번 달 출석 : " + _list.getCountAll() + "일");
			}
		});
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		// Rows reuse the row_point layout, and only txtTitle is filled.
		JSONObject data = adapter.getItem(position);
		((TextView) convertView.findViewById(R.id.txtTitle)).setText(JsonUtil.getString(data, "date"));
		return convertView;
	}
}
