/*
 * Point ranking screen: passes its title to AtvMoreFrame and, when asked for a fragment, builds
 * FrgPointRank carrying the given type.
 */
package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.point.FrgPointRank;

/**
 * Point ranking (더보기 → 포인트 랭킹): hosts FrgPointRank.
 */
public class AtvMoreRank extends AtvMoreFrame {
	public AtvMoreRank() {
		super("포인트 랭킹");
	}

	@Override
	public FrgBase createFragment(String type) {
		FrgPointRank frg = new FrgPointRank();
		frg._type = type;
		return frg;
	}
}
