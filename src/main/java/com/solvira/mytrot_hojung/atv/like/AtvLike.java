/*
 * Favourite-artist screen filled from the cached member record, showing the artist name with its
 * fan count and the days since it was chosen. When there is no artist name, it shows a prompt to
 * choose one and hides the day line.
 */
package com.solvira.mytrot_hojung.atv.like;

import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;

import org.json.JSONObject;

/**
 * @brief 즐겨찾기: 저장된 회원 정보의 최애 가수
 */
public class AtvLike extends AtvBase {
	public TextView _txtArtist			= null;
	public TextView _txtDesc			= null;

	@Override
	public void setView() {
		setView(R.layout.atv_like);
	}

	@Override
	public void findView() {
		_txtArtist = findViewById(R.id.txtArtist);
		_txtDesc = findViewById(R.id.txtDesc);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("즐겨찾기");
		_baseTopBottom.setVisibility(View.GONE);

		JSONObject user = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
		String artist_name = JsonUtil.getString(user, "artist_name");
		// Missing numbers default to 0, so the text still formats.
		int star_count = JsonUtil.getInteger(user, "artist_pan_count", 0);
		int reg_days = JsonUtil.getInteger(user, "artist_reg_days", 0);

		// Only the presence of artist_name decides which text is shown; the counts are not
		// checked.
		if(!FormatUtil.isNullorEmpty(artist_name)) {
			_txtArtist.setText(String.format("%s, 팬 : %s명", artist_name, FormatUtil.toPriceFormat(star_count)));
			_txtDesc.setText(String.format("최애 가수로 정한 지 %d일", reg_days));
			_txtDesc.setVisibility(View.VISIBLE);
		} else {
			_txtArtist.setText("최애 가수를 선택해주세요.");
			_txtDesc.setVisibility(View.GONE);
		}
	}

	@Override
	public void configureListener() {
	}
}
