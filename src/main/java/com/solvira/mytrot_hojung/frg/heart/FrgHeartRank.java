/*
 * Shows a paged heart ranking for a chosen term, with a header that holds the last update time,
 * the term tabs and the current user's own rank. findView inflates and binds the header, init
 * loads the stored nick, the encoded user number and the tab visibility settings, and
 * configureListener wires the tabs. These steps share the view fields, so findView has to run
 * before the other two. Every load goes through callApi_heart_ranking_get_all, which sends _term
 * and the _last_no cursor and rebuilds the rows, the update label and the my-rank line from the
 * reply.
 */
package com.solvira.mytrot_hojung.frg.heart;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgHeartRank extends FrgBase implements GListView.IMakeView {

	/**
	 * Request method string, passed unchanged to the ranking call.
	 */
	public String _type = "GET";

	public GListView _list = null;

	public View			_header		= null;
	public TextView	_txtUpdateDate	= null;
	public TextView	_txtSeqWeek	= null;
	public TextView	_txtSeqMonth	= null;
	public TextView	_txtSeqAll	= null;
	public TextView	_txtMyRank	= null;

	/**
	 * Paging cursor; it is reset to 0 for each fresh load and overwritten by the server's
	 * "last_no" on success.
	 */
	public int		_last_no		= 0;
	/**
	 * Current term; the tabs set it to "week", "month" or "all" before reloading.
	 */
	public String	_term		= "week";
	public String 	_myNick		= "";
	/**
	 * Encoded user number used to highlight the user's own ranking row.
	 */
	public String 	_myUserNoEnc= "";
	
	@Override
	public void setView() {
		setView(R.layout.frg_point);
	}

	@Override
	public void findView() {
		_list = findViewById(R.id.list);

		// header
		_header = View.inflate(getContext(), R.layout.header_rank, null);
		// Added as a list header, so the tabs and labels scroll with the rows.
		_list.addHeaderView(_header);

		_txtUpdateDate	= _header.findViewById(R.id.txtUpdateDate);
		_txtSeqWeek  	= _header.findViewById(R.id.txtSeqWeek);
		_txtSeqMonth 	= _header.findViewById(R.id.txtSeqMonth);
		_txtSeqAll   	= _header.findViewById(R.id.txtSeqAll);
		_txtMyRank   	= _header.findViewById(R.id.txtMyRank);
	}

	@Override
	public void init() {
		_list.setViewMaker(R.layout.row_point_rank, this);

		// Stays blank until a reply supplies the user's rank.
		_txtMyRank.setText("");

		JSONObject member_info = SPUtil.getInstance().getUserInfo(getContext());
		_myNick = JsonUtil.getString(member_info, "nick");
		_myUserNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());

		// 버튼 설정 - 설정값이 'N'이면 숨기고, 전체 버튼은 항상 숨긴다.
		JSONObject btnInfo = SPUtil.getInstance().getBtnInfo(getContext());
		String btnWeek = JsonUtil.getString(btnInfo, "btn_week");
		String btnMonth = JsonUtil.getString(btnInfo, "btn_month");

		// A tab is hidden only when its setting is exactly "N"; any other or missing value keeps
		// it shown.
		if("N".equals(btnWeek)) {
			_txtSeqWeek.setVisibility(View.GONE);
		}
		if("N".equals(btnMonth)) {
			_txtSeqMonth.setVisibility(View.GONE);
		}

		_txtSeqAll.setVisibility(View.GONE);
	}

	@Override
	public void refresh() {
		// Binds the views first if refresh is called before findView.
		if(_list == null) 
			findView();
		
		_last_no = 0;
		// The list is cleared now and again in the reply, because isClear is passed as true.
		_list.removeAll();
	
		callApi_heart_ranking_get_all(true);
	}
	
	@Override
	public void configureListener() {
		_txtSeqWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_term = "week";
				_last_no = 0;
				// The selected tab takes the highlight background, the other tabs lose theirs, and
				// the ranking reloads from the top for the new term.
				_txtSeqWeek.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
				_txtSeqMonth.setBackground(null);
				_txtSeqAll.setBackground(null);

				callApi_heart_ranking_get_all(true);
			}
		});

		_txtSeqMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_term = "month";
				_last_no = 0;
				_txtSeqMonth.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
				_txtSeqWeek.setBackground(null);
				_txtSeqAll.setBackground(null);

				callApi_heart_ranking_get_all(true);
			}
		});

		_txtSeqAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_term = "all";
				_last_no = 0;
				_txtSeqAll.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
				_txtSeqMonth.setBackground(null);
				_txtSeqWeek.setBackground(null);

				callApi_heart_ranking_get_all(true);
			}
		});
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		JSONObject obj = adapter.getItem(position);

		TextView	txtRank	= convertView.findViewById(R.id.txtRank);
		TextView	txtNick	= convertView.findViewById(R.id.txtNick);
		TextView	txtPoint	= convertView.findViewById(R.id.txtPoint);

		// "member_no" is matched against the stored encoded user number without any conversion.
		final String member_no_enc = JsonUtil.getString(obj, "member_no");
		// The nick is trimmed and the level appended, e.g. " abc " with lv "2" gives "abc Lv.2". A
		// match with the user wraps it in orange bold HTML for Html.fromHtml.
		String nick = JsonUtil.getString(obj, "nick").trim();
		nick += " Lv." + JsonUtil.getString(obj, "lv");

		if(member_no_enc.equals(_myUserNoEnc)) {
			nick = "<font color='#ff9900'><b>" + nick + "</b></font>";
		}
		
		// heart_sum is read as a double and passed through FormatUtil.toPriceFormat before the
		// count suffix is appended.
		double heart_sum = JsonUtil.getDouble(obj, "heart_sum");
		txtRank.setText(JsonUtil.getString(obj, "rank"));
		txtNick.setText(Html.fromHtml(nick));
		txtPoint.setText(FormatUtil.toPriceFormat(heart_sum) + " 개");

		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The ranking is fetched again from the top on every resume, replacing the rows.
		_last_no = 0;
		callApi_heart_ranking_get_all(true);
	}

	@SuppressLint("DefaultLocale")
	public final void callApi_heart_ranking_get_all(final boolean isClear) {
		// The API key is the encoded user number; each page asks for 100 rows.
		final String apiKey = SPUtil.getInstance().getUserNoEnc(getContext());
		APIInterface api = APIClient.getClient().create(APIInterface.class);
		Call<JsonObject> call = api.heart_ranking_get_all(apiKey, _type, 100, _last_no, _term);
		// The dialog is dismissed by both the failure and the response callback.
		final Dialog dialog = ProgressDialog.show(getContext(), null);

		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int result_code, String msg, JSONObject jsonObject) {
				ProgressDialog.dismiss(dialog);

				// On a nonzero result code only the server message is shown; the rows and the
				// cursor stay as they were.
				if(result_code != 0) {
					new Alert().showAlert(getContext(), msg);
				} else {
					JSONObject data = JsonUtil.getJSONObject(jsonObject, "data");

					JSONArray list = JsonUtil.getJSONArray(data, "list");
					if(isClear) {
						_list.removeAll();
					}

					JSONObject my_ranking = JsonUtil.getJSONObject(data, "my_ranking");
					// Falls back to 0 when "last_no" is absent, which points the next request back
					// at the first page.
					_last_no = JsonUtil.getInteger(data, "last_no", 0);

					_list.addItems(list);

					// 업데이트 시간
					if(list.length() > 0) {
						JSONObject item = JsonUtil.getJSONObject(list, 0);
						String format = "yyyy-MM-dd a hh:mm";
						String updateDate = FormatUtil.convertDateAmPm(JsonUtil.getString(item, "reg_dttm"), format);
						updateDate = "최근 업데이트 : " + updateDate;
						_txtUpdateDate.setText(updateDate);
					}

					// 내 순위 정보
					String myRank = "";
					// A rank of 0 or a missing rank means unranked. For example, rank 12 renders
					// the nick followed by "12위" in red bold; otherwise the red no-rank text is
					// shown after the nick.
					int rank = JsonUtil.getInteger(my_ranking, "rank", 0);
					if (rank > 0) {
						myRank = _myNick + " <font color='red'><b>"+ rank +"위</b></font>";
					} else {
						myRank = _myNick + " <font color='red'>등록된 순위가 없습니다.</font>";
					}
					_txtMyRank.setText(Html.fromHtml(myRank));
				}
			}
		});
	}
}
