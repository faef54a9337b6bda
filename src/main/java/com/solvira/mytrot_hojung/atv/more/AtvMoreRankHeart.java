/*
 * Heart ranking screen: passes its title to AtvMoreFrame and, when asked for a fragment, builds
 * FrgHeartRank carrying the given type.
 */
package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.heart.FrgHeartRank;

/**
 * Heart ranking (더보기 → 하트 랭킹): hosts FrgHeartRank.
 */
public class AtvMoreRankHeart extends AtvMoreFrame {
	public AtvMoreRankHeart() {
		super("하트 랭킹");
	}

	@Override
	public FrgBase createFragment(String type) {
		FrgHeartRank frg = new FrgHeartRank();
		frg._type = type;
		return frg;
	}
}
