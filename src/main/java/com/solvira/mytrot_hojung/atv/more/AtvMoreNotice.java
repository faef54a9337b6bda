package com.solvira.mytrot_hojung.atv.more;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;

/**
 * 공지사항 (EXTRAS_TYPE "notice") / 자주 묻는 질문 ("faq"). Opening the notices marks the latest
 * notice as seen, which turns off the new-notice prompt (AtvVote) and badge (AtvMore).
 */
public class AtvMoreNotice extends AtvBase {
	public String _type = "notice";

	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;

	@Override
	public boolean getBundle() {
		String type = getIntent().getStringExtra("EXTRAS_TYPE");
		if(type != null) _type = type;
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_alrim);
	}

	@Override
	public void findView() {
		_list = findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);
		findViewById(R.id.baseHeader).setVisibility(View.GONE);
	}

	@Override
	public void init() {
		_baseTopBottom.setVisibility(View.GONE);
		_list.setNoData(_baseNoData);

		if("faq".equals(_type)) {
			_txtTopTitle.setText("자주 묻는 질문");
			_txtNoData.setText("등록된 자주 묻는 질문이 없습니다.");
		} else {
			_txtTopTitle.setText("공지사항");
			int lastest_notice_no = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_LASTEST_NOTICE_NO", 0);
			if(lastest_notice_no > 0) {
				_txtNoData.setText("최근 공지사항 번호 : " + lastest_notice_no);
			} else {
				_txtNoData.setText("등록된 공지사항이 없습니다.");
			}
			// 최신 공지를 본 것으로 기록
			SPUtil.getInstance().writeInt(this, "spu.pn.sys", "SPU_K_LASTEST_NOTICE_NO_VIEWED", lastest_notice_no);
		}
		// There is no notice list call, so the screen shows only the text above.
		_list.setNoDataVisibility(true);
	}

	@Override
	public void configureListener() {
	}
}
