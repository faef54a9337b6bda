package com.solvira.mytrot_hojung.atv.more;

import android.view.View;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.frg.point.FrgPoint;

/**
 * Vote history (더보기 → 투표 내역): hosts FrgPoint with _type "VOTE", for which the server lists
 * the member's votes.
 */
public class AtvMoreVote extends AtvBase {
	public FrgPoint _frg = null;

	@Override
	public void setView() {
		setView(R.layout.atv_more_frame);
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
		_txtTopTitle.setText("투표 내역");
		_baseTopBottom.setVisibility(View.GONE);

		_frg = new FrgPoint();
		_frg._type = "VOTE";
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
