/*
 * Shows level information from the cached member record, without any network request.
 */
package com.solvira.mytrot_hojung.atv.more;

import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;

/**
 * 레벨 안내: the stored member's level and experience (lv, lv_pnt, exp_end).
 */
public class AtvMoreLevel extends AtvBase {
	public TextView _txtLevel = null;
	public TextView _txtExpStart = null;
	public TextView _txtExpEnd = null;

	@Override
	public void setView() {
		setView(R.layout.atv_more_level);
	}

	@Override
	public void findView() {
		_txtLevel = findViewById(R.id.txtLevel);
		_txtExpStart = findViewById(R.id.txtExpStart);
		_txtExpEnd = findViewById(R.id.txtExpEnd);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("레벨 안내");
		_baseTopBottom.setVisibility(View.GONE);

		// The values are whatever was last stored; this screen does not refresh them.
		JSONObject objUser = SPUtil.getInstance().getUserInfo(this);
		_txtLevel.setText("Lv." + JsonUtil.getInteger(objUser, "lv"));
		// lv_pnt and exp_end are read as strings and passed through FormatUtil.toPriceFormat for
		// display.
		_txtExpStart.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "lv_pnt")));
		_txtExpEnd.setText(FormatUtil.toPriceFormat(JsonUtil.getString(objUser, "exp_end")));
	}

	@Override
	public void configureListener() {
	}
}
