package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.point.FrgPoint;

/**
 * Vote history (더보기 → 투표 내역): hosts FrgPoint with _type "VOTE", for which the server lists\n * the member's votes.
 */
public class AtvMoreVote extends AtvMoreFrame {
	public AtvMoreVote() {
		super("투표 내역");
	}

	@Override
	public FrgBase createFragment(String type) {
		FrgPoint frg = new FrgPoint();
		frg._type = "VOTE";
		return frg;
	}
}
