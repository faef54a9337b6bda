package com.solvira.mytrot_hojung.atv.attend;

import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;

/**
 * @brief 출석부: 저장된 마지막 출석일과 오늘 출석 여부
 */
public class AtvAttend extends AtvBase {
	public TextView _txtNick			= null;
	public TextView _txtAttendDate		= null;
	public TextView _txtAttendToday		= null;

	@Override
	public void setView() {
		setView(R.layout.atv_attend);
	}

	@Override
	public void findView() {
		_txtNick = findViewById(R.id.txtNick);
		_txtAttendDate = findViewById(R.id.txtAttendDate);
		_txtAttendToday = findViewById(R.id.txtAttendToday);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("출석부");
		_baseTopBottom.setVisibility(View.GONE);

		JSONObject user = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
		_txtNick.setText(JsonUtil.getString(user, "nick") + " Lv." + JsonUtil.getInteger(user, "lv"));

		// AtvVote 가 출석 처리 때 기록하는 날짜
		String attend_date = SPUtil.getInstance().readString(this, "spu.pn.sys", "SPU_K_ATTEND_DATE", "");
		if(FormatUtil.isNullorEmpty(attend_date)) {
			_txtAttendDate.setText("출석 기록이 없습니다.");
		} else {
			_txtAttendDate.setText("최근 출석일 : " + attend_date);
		}

		if(FormatUtil.getCurrentDate().equals(attend_date)) {
			_txtAttendToday.setText("오늘 출석을 완료하였습니다.");
		} else {
			_txtAttendToday.setText("오늘은 아직 출석하지 않았습니다.");
		}
	}

	@Override
	public void configureListener() {
	}
}
