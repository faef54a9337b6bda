/*
 * Point history screen: passes its title to AtvMoreFrame and, when asked for a fragment, builds
 * FrgPoint carrying the given type.
 */
package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.point.FrgPoint;

/**
 * Point history (더보기 → 포인트 내역): hosts FrgPoint.
 */
public class AtvMorePoint extends AtvMoreFrame {
	public AtvMorePoint() {
		super("포인트 내역");
	}

	@Override
	public FrgBase createFragment(String type) {
		FrgPoint frg = new FrgPoint();
		frg._type = type;
		return frg;
	}
}
