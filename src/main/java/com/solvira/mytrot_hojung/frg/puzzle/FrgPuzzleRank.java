package com.solvira.mytrot_hojung.frg.puzzle;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.view.GListView;

/**
 * Puzzle ranking tab ("RANK" 전체 순위, "MY" 내 기록). No server call gives puzzle rankings and
 * AtvWeb keeps no puzzle result, so the list shows its empty state.
 */
@SuppressLint("ValidFragment")
public class FrgPuzzleRank extends FrgBase
{
	public String _type = "RANK";
	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;

	@Override
	public void setView()
	{
		super.setView(R.layout.frg_point);
	}

	@Override
	public void findView()
	{
		_list = findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);
	}

	@Override
	public void init()
	{
		_list.setNoData(_baseNoData);
		_txtNoData.setText("랭킹이 없습니다.");
		refresh();
	}

	@Override
	public void configureListener()
	{
	}

	@Override
	public void refresh()
	{
		if(_list == null) return;

		_list.removeAll();
		_list.setNoDataVisibility(_list.getCountAll() < 1);
	}
}
