package com.solvira.mytrot_hojung.atv.etc;

import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SliderListView;

/**
 * @brief 알림 화면. 알림 목록을 주는 서버 호출이 없어 빈 목록을 보여준다.
 */
public class AtvAlrim extends AtvBase {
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

		_list.setNoData(_baseNoData);
		_txtNoData.setText("알림이 없습니다.");
		_list.setNoDataVisibility(_list.getCountAll() < 1);
	}

	@Override
	public void configureListener() {
	}
}
