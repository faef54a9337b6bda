/*
 * Vote ranking screen: passes its title to AtvMoreFrame and, when asked for a fragment, builds
 * FrgVoteRank carrying the given type.
 */
package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.etc.FrgVoteRank;

/**
 * Vote ranking (더보기 → 투표 랭킹): hosts FrgVoteRank.
 */
public class AtvMoreRankVote extends AtvMoreFrame {
	public AtvMoreRankVote() {
		super("투표 랭킹");
	}

	@Override
	public FrgBase createFragment(String type) {
		FrgVoteRank frg = new FrgVoteRank();
		frg._type = type;
		return frg;
	}
}
