/*
 * Shows a member point ranking for a chosen term (week, month or all), with a header above the
 * list holding the term tabs, the last update time and the user's own rank. Tab clicks, refresh
 * and onResume reset the cursor to 0 and reload with clearing. Each successful response appends up
 * to 100 rows, takes the next cursor from the response's `last_no`, and updates the header from
 * the first row and from `my_ranking`. init caches the user's nick and encoded number, which
 * setMyData and makeView rely on to label and highlight the user's own entry.
 */
package com.solvira.mytrot_hojung.frg.point;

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

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgPointRank extends FrgBase implements GListView.IMakeView
{
	public String _type = "GET";
	public GListView _list = null;
	public View _header = null;
	public TextView _txtUpdateDate = null;
	public TextView _txtSeqWeek = null;
	public TextView _txtSeqMonth = null;
	public TextView _txtSeqAll = null;	
	public TextView _txtMyRank = null;
	/**
	 * Cursor taken from the response's "last_no", which is 0 when missing. Every term switch,
	 * every refresh and every resume also resets it to 0.
	 */
	public int _last_no = 0;
	public String _term = "week";
	public String _myNick = "";
	public String _myUserNoEnc = "";
	
	public FrgPointRank() { super(); }
	
	public final void callApi_point_ranking_get_all(final boolean isClear)
	{
		// The request sends the encoded user number, `_type`, a page size of 100, the cursor and
		// `_term`.
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).point_ranking_get_all(SPUtil.getInstance().getUserNoEnc(getContext()), _type, 100, _last_no, _term);
		final Dialog progressDialog = ProgressDialog.show(getContext(), null);
		call.enqueue
		(
			new CustomJsonHttpResponseHandler(getContext(), call.toString())
			{
				@Override
				public void onFailure(Call<JsonObject> call, Throwable t)
				{
					ProgressDialog.dismiss(progressDialog);
				}

				@Override
				public void onResponse(int statusCode, String serverMsg, JSONObject res)
				{
					ProgressDialog.dismiss(progressDialog);
					
					// A nonzero status shows the server message and returns before the list,
					// cursor or header change.
					if(statusCode != 0)
					{
						new Alert().showAlert(FrgPointRank.this.getContext(), serverMsg); 
						return;
					}
					
					JSONObject data = JsonUtil.getJSONObject(res, "data");
					JSONArray list = JsonUtil.getJSONArray(data, "list");
					JSONObject my = JsonUtil.getJSONObject(data, "my_ranking");
					
					if(isClear) _list.removeAll();
					
					_last_no = JsonUtil.getInteger(data, "last_no", 0);
					_list.addItems(list);
					
					// The update time comes from the first row's `reg_dttm`, formatted with an
					// AM/PM marker; an empty list keeps the previous text.
					if(list.length() > 0)
					{
						JSONObject first = JsonUtil.getJSONObject(list, 0);
						String first_date = JsonUtil.getString(first, "reg_dttm");
						first_date = FormatUtil.convertDateAmPm(first_date, "yyyy-MM-dd a hh:mm");							
						_txtUpdateDate.setText("최근 업데이트 : " + first_date);
					}
					
					// Own-rank text is rebuilt on every successful response, including when
					// `my_ranking` is absent.
					setMyData(my);
				}
			}
		);		
	}
	
	/**
	 * Builds the own-rank line as HTML. A rank of 7 gives the nick followed by "7위" in red bold. A
	 * missing or zero rank gives the nick followed by a red "no registered ranking" message.
	 */
	private void setMyData(JSONObject my)
	{
		int rank = JsonUtil.getInteger(my, "rank", 0);	
		
		String myRank = "";
		
		if(rank > 0)
		{
			myRank += _myNick + " <font color='red'><b>" + rank + "위</b></font>";
		}
		else
		{
			myRank += _myNick + " <font color='red'>등록된 순위가 없습니다.</font>";
		}
		
		_txtMyRank.setText(Html.fromHtml(myRank));
	}
	
	@Override
	public void setView()
	{
		super.setView(R.layout.frg_point);
	}	
	
	@Override
	public void configureListener()
	{	
		// Each tab sets its term, resets the cursor, highlights itself, clears the other two tabs
		// and reloads with clearing; the three handlers differ only in term and highlighted tab.
		_txtSeqWeek.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				_term = "week";
				_last_no = 0;
				_txtSeqWeek.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
				_txtSeqMonth.setBackground(null);
				_txtSeqAll.setBackground(null);
				callApi_point_ranking_get_all(true);
			}
		});
		
		_txtSeqMonth.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				_term = "month";
				_last_no = 0;		
				_txtSeqMonth.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
				_txtSeqWeek.setBackground(null);
				_txtSeqAll.setBackground(null);
				callApi_point_ranking_get_all(true);
			}
		});
		
		_txtSeqAll.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				_term = "all";
				_last_no = 0;	
				_txtSeqAll.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
				_txtSeqMonth.setBackground(null);
				_txtSeqWeek.setBackground(null);
				callApi_point_ranking_get_all(true);
			}
		});			
	}

	@Override
	public void findView()
	{
		_list = (GListView) findViewById(R.id.list);
		
		// The header is inflated and added to the list inside findView, so every tab and header
		// text view found below belongs to this header, not to the fragment layout.
		_header = View.inflate(getContext(), R.layout.header_rank, null); 
		_list.addHeaderView(_header);
		_txtUpdateDate = (TextView) _header.findViewById(R.id.txtUpdateDate);
		_txtSeqWeek = (TextView) _header.findViewById(R.id.txtSeqWeek);
		_txtSeqMonth = (TextView) _header.findViewById(R.id.txtSeqMonth);
		_txtSeqAll = (TextView) _header.findViewById(R.id.txtSeqAll);
		_txtMyRank = (TextView) _header.findViewById(R.id.txtMyRank); 
	}

	@Override
	public void init()
	{	
		_list.setViewMaker(R.layout.row_point_rank, this);	
		_txtMyRank.setText("");
		
		// The nick and encoded user number are stored here because setMyData and makeView read
		// them on every response and row.
		JSONObject user = SPUtil.getInstance().getUserInfo(getContext());
		_myNick = JsonUtil.getString(user, "nick");
		_myUserNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());

		JSONObject btn = SPUtil.getInstance().getBtnInfo(getContext());

		String btn_week = JsonUtil.getString(btn, "btn_week");
		String btn_month = JsonUtil.getString(btn, "btn_month");

		// The week and month tabs are hidden only when the stored button flags are exactly "N"; a
		// missing flag keeps them visible.
		if("N".equals(btn_week))
			_txtSeqWeek.setVisibility(View.GONE);
		
		if("N".equals(btn_month))
			_txtSeqMonth.setVisibility(View.GONE);

		//일단 전체는 무조건 없앤다.
		_txtSeqAll.setVisibility(View.GONE);
	}
	
	@Override
	public void refresh()
	{
		if(_list == null) findView();
		
		_last_no = 0;
		_list.removeAll();
		callApi_point_ranking_get_all(true);
	}	

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) 
	{
		JSONObject data = adapter.getItem(position);		
		TextView txtRank = (TextView) convertView.findViewById(R.id.txtRank);
		TextView txtNick = (TextView) convertView.findViewById(R.id.txtNick);				
		TextView txtPoint = (TextView) convertView.findViewById(R.id.txtPoint);

		// A row is drawn in orange bold only when its `member_no` equals the cached encoded user
		// number from init.
		String member_no = JsonUtil.getString(data, "member_no");		
		String rank = JsonUtil.getString(data, "rank");
		String nick = JsonUtil.getString(data, "nick");	
		nick = nick.trim();
		String lv = JsonUtil.getString(data, "lv");
		double point = JsonUtil.getDouble(data, "point_sum");
		
		String newNick = "";		
		
		if(member_no.equals(_myUserNoEnc))
			newNick = "<font color='#ff9900'><b>" + nick + " Lv." + lv + "</b></font>";
		else
			newNick = nick + " Lv." + lv;
		
		txtRank.setText(rank);
		txtNick.setText(Html.fromHtml(newNick));
		// The pattern groups digits with commas and always shows one decimal, e.g. 1234567 becomes
		// "1,234,567.0 P"; with no required integer digit, 0.5 becomes ".5 P".
		txtPoint.setText(new DecimalFormat("###,###,###,###,###,###.0").format(point) + " P");
			
		return convertView;
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();		
		// Every resume reloads the current term from the top, keeping _term and replacing the rows
		// once the response arrives.
		_last_no = 0;
		callApi_point_ranking_get_all(true);		
	}	
}
