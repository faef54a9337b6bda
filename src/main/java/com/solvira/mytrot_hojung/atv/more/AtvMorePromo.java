package com.solvira.mytrot_hojung.atv.more;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;

/**
 * 홍보 인증: the rewards for a promotion proof shot, from SPU_K_BOARD_PROMO_INFO.
 */
public class AtvMorePromo extends AtvBase {
	public TextView _txtHintPromo = null;

	@Override
	public void setView() {
		setView(R.layout.atv_more_promo);
	}

	@Override
	public void findView() {
		_txtHintPromo = findViewById(R.id.txtHintPromo);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("홍보 인증");
		_baseTopBottom.setVisibility(View.GONE);

		JSONObject objPromo = SPUtil.getInstance().getBoardPromoInfo(this);
		int reward_vote = JsonUtil.getInteger(objPromo, "reward_vote", 0);
		int reward_point = JsonUtil.getInteger(objPromo, "reward_point", 0);
		String strDesc = String.format("마이트롯을 홍보하고 인증샷을 등록해주시면<br>투표권 <font color='red'>%d장</font>, 포인트 <font color='red'>%dP</font>를 드려요", reward_vote, reward_point);
		_txtHintPromo.setText(Html.fromHtml(strDesc));
	}

	@Override
	public void configureListener() {
	}
}
