/*
 * Settings screen whose only control is a switch that mirrors a stored boolean.
 */
package com.solvira.mytrot_hojung.atv.more;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.SPUtil;

/**
 * 알림 설정: push notifications on/off, stored as the boolean SPU_K_PUSH_ALRAM in "spu.pn.sys"
 * (default on).
 */
public class AtvMoreAlramSet extends AtvBase {
	public Switch _swPush = null;

	@Override
	public void setView() {
		setView(R.layout.atv_more_alram_set);
	}

	@Override
	public void findView() {
		_swPush = findViewById(R.id.swPush);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("알림 설정");
		_baseTopBottom.setVisibility(View.GONE);

		// Set in init(), before configureListener() attaches the listener, so showing the stored
		// value does not write it back.
		_swPush.setChecked(SPUtil.getInstance().readBoolean(this, "spu.pn.sys", "SPU_K_PUSH_ALRAM", true));
	}

	@Override
	public void configureListener() {
		_swPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each toggle is saved immediately; there is no separate save step.
				SPUtil.getInstance().writeBoolean(AtvMoreAlramSet.this, "spu.pn.sys", "SPU_K_PUSH_ALRAM", isChecked);
			}
		});
	}
}
