package com.solvira.mytrot_hojung.atv.more;

import android.view.View;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.frg.etc.FrgVoteRank;

/**
 * Vote ranking (더보기 → 투표 랭킹): hosts FrgVoteRank.
 */
public class AtvMoreRankVote extends AtvBase {
	/** The fragment's _type: EXTRAS_TYPE upper-cased ("get" → "GET", "use" → "USE"). */
	public String _type = "GET";
	public FrgVoteRank _frg = null;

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
		_txtTopTitle.setText("투표 랭킹");
		_baseTopBottom.setVisibility(View.GONE);

		_frg = new FrgVoteRank();
		_frg._type = _type;
		getSupportFragmentManager().beginTransaction().add(R.id.baseFrame, _frg).commit();
	}

	@Override
	public void configureListener() {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The fragment reloads on every resume; it must start again from the first page, not from
		// the cursor of the previous load (runs before the fragment's own onResume).
		_frg._last_no = 0;
	}
}
