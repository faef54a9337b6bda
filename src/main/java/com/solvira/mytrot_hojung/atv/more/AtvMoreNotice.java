/*
 * List screen shared by notices and FAQs. EXTRAS_TYPE picks the title and the empty-list text, and
 * it is sent unchanged to notice_listing. The screen reuses the atv_alrim layout, with the header
 * hidden, and row_point rows showing each entry's title and date. Tapping a row shows the title
 * and content in an alert rather than opening another screen.
 */
package com.solvira.mytrot_hojung.atv.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.ListResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.ProgressDialog;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * 공지사항 (EXTRAS_TYPE "notice") / 자주 묻는 질문 ("faq"): the server's entries, newest first; a
 * row opens its content. Opening the notices marks the latest notice as seen, which turns off the
 * new-notice prompt (AtvVote) and badge (AtvMore).
 */
public class AtvMoreNotice extends AtvBase implements GListView.IMakeView {
	public String _type = "notice";

	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;

	@Override
	public boolean getBundle() {
		String type = getIntent().getStringExtra("EXTRAS_TYPE");
		// Without the extra, the screen opens as the notice list.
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
		_list.setViewMaker(R.layout.row_point, this);
		_list.setNoData(_baseNoData);

		// Only "faq" selects the FAQ texts; any other value, including an unknown one, gets the
		// notice texts and marks notices as seen.
		if("faq".equals(_type)) {
			_txtTopTitle.setText("자주 묻는 질문");
			_txtNoData.setText("등록된 자주 묻는 질문이 없습니다.");
		} else {
			_txtTopTitle.setText("공지사항");
			_txtNoData.setText("등록된 공지사항이 없습니다.");
			// Read straight from SharedPreferences rather than through SPUtil, giving 0 when no
			// notice number has been stored.
			int lastest_notice_no = getSharedPreferences("spu.pn.sys", Context.MODE_PRIVATE).getInt("SPU_K_LASTEST_NOTICE_NO", 0);
			// 최신 공지를 본 것으로 기록
			SPUtil.getInstance().writeInt(this, "spu.pn.sys", "SPU_K_LASTEST_NOTICE_NO_VIEWED", lastest_notice_no);
		}
		callApi_notice_listing();
	}

	public final void callApi_notice_listing() {
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).notice_listing(SPUtil.getInstance().getUserNoEnc(this), _type);
		call.enqueue(new ListResponseHandler(this, call.toString(), ProgressDialog.show(this, null), _list));
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		final JSONObject data = adapter.getItem(position);
		TextView txtTitle = convertView.findViewById(R.id.txtTitle);
		TextView txtDate = convertView.findViewById(R.id.txtDate);

		txtTitle.setText(JsonUtil.getString(data, "title"));
		// Keeps the first 10 characters, which is the date part of a "yyyy-MM-dd ..." value.
		txtDate.setText(JsonUtil.getString(data, "reg_dttm").substring(0, 10));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title and the content are separated by a blank line.
				new Alert().showAlert(AtvMoreNotice.this, JsonUtil.getString(data, "title") + "\n\n" + JsonUtil.getString(data, "cont"));
			}
		});
		return convertView;
	}

	@Override
	public void configureListener() {
	}
}
