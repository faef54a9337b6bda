package com.solvira.mytrot_hojung.atv.more;

import android.view.View;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.frg.FrgBase;

/**
 * A titled sub-screen of 더보기 that hosts one history or ranking fragment, whose _type is
 * EXTRAS_TYPE upper-cased ("get" → "GET", "use" → "USE").
 */
public abstract class AtvMoreFrame extends AtvBase {
	public final String _title;
	public String _type = "GET";

	public AtvMoreFrame(String title) {
		_title = title;
	}

	/** The hosted fragment, with its _type set. */
	public abstract FrgBase createFragment(String type);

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
		_txtTopTitle.setText(_title);
		_baseTopBottom.setVisibility(View.GONE);

		getSupportFragmentManager().beginTransaction().add(R.id.baseFrame, createFragment(_type)).commit();
	}

	@Override
	public void configureListener() {
	}
}
