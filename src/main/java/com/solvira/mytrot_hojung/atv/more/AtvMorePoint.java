package com.solvira.mytrot_hojung.atv.more;

import android.view.View;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.frg.point.FrgPoint;

/**
 * Point history (더보기 → 포인트 내역): hosts FrgPoint.
 */
public class AtvMorePoint extends AtvBase {
	/** The fragment's _type: EXTRAS_TYPE upper-cased ("get" → "GET", "use" → "USE"). */
	public String _type = "GET";
	public FrgPoint _frg = null;

	@Override
	public boolean getBundle() {
		String type = getIntent().getStringExtra("EXTRAS_TYPE");
		if(type != null) _type = type.toUpperCase();
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_more_frame);
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
		_txtTopTitle.setText("포인트 내역");
		_baseTopBottom.setVisibility(View.GONE);

		_frg = new FrgPoint();
		_frg._type = _type;
		getSupportFragmentManager().beginTransaction().add(R.id.baseFrame, _frg).commit();
	}

	@Override
	public void configureListener() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment reloads on every resume; it must start again from the first page, not after
		// the last row of the previous load (runs before the fragment's own onResume).
		_frg._last_no = -1;
	}
}
