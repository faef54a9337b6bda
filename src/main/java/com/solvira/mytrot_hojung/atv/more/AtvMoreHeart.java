/*
 * Binds the "하트 내역" title to a FrgHeart whose _type is the upper-cased EXTRAS_TYPE from
 * AtvMoreFrame.
 */
package com.solvira.mytrot_hojung.atv.more;

import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.heart.FrgHeart;

/**
 * Heart history (더보기 → 하트 내역): hosts FrgHeart.
 */
public class AtvMoreHeart extends AtvMoreFrame {
	public AtvMoreHeart() {
		super("하트 내역");
	}

	@Override
	public FrgBase createFragment(String type) {
		FrgHeart frg = new FrgHeart();
		frg._type = type;
		return frg;
	}
}
