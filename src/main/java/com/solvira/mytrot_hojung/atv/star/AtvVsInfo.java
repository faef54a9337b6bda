package com.solvira.mytrot_hojung.atv.star;

import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;

/**
 * @brief VS 상세: FrgVs 가 넘긴 VS 게시글 번호
 */
public class AtvVsInfo extends AtvBase {
	public TextView _txtTitle			= null;

	public int _board_no				= -1;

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
	}

	@Override
	public void init() {
		_txtTopTitle.setText("VS");
		_baseTopBottom.setVisibility(View.GONE);

		_txtTitle.setText("VS " + _board_no + "번");
	}

	@Override
	public void configureListener() {
	}
}
