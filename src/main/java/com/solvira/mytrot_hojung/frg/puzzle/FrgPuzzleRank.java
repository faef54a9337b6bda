package com.solvira.mytrot_hojung.frg.puzzle;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;

import org.json.JSONObject;

/**
 * Puzzle ranking tab ("RANK" 전체 순위, "MY" 내 기록), in the shape of FrgPointRank. No server call
 * gives puzzle rankings and AtvWeb keeps no puzzle result, so the list stays empty.
 */
@SuppressLint("ValidFragment")
public class FrgPuzzleRank extends FrgBase implements GListView.IMakeView
{
	public String _type = "RANK";
	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;
	public View _header = null;
	public TextView _txtUpdateDate = null;
	public TextView _txtSeqWeek = null;
	public TextView _txtSeqMonth = null;
	public TextView _txtSeqAll = null;
	public TextView _txtMyRank = null;
	public String _myNick = "";
	public String _myUserNoEnc = "";

	public FrgPuzzleRank() { super(); }

	private void setMyData(JSONObject my)
	{
		int rank = JsonUtil.getInteger(my, "rank", 0);

		String nick = "";

		if(rank > 0)
		{
			nick += _myNick + " <font color='red'><b>" + rank + "위</b></font>";
		}
		else
		{
			nick += _myNick + " <font color='red'>등록된 순위가 없습니다.</font>";
		}

		_txtMyRank.setText(Html.fromHtml(nick));
	}

	@Override
	public void setView()
	{
		super.setView(R.layout.frg_point);
	}

	@Override
	public void configureListener()
	{
	}

	@Override
	public void findView()
	{
		_list = (GListView) findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = (TextView) findViewById(R.id.txtNoData);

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
		_list.setNoData(_baseNoData);
		_txtNoData.setText("랭킹이 없습니다.");

		JSONObject user = SPUtil.getInstance().getUserInfo(getContext());
		_myNick = JsonUtil.getString(user, "nick");
		_myUserNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());

		// 퍼즐 순위에는 기간 구분이 없다.
		_txtSeqWeek.setVisibility(View.GONE);
		_txtSeqMonth.setVisibility(View.GONE);
		_txtSeqAll.setVisibility(View.GONE);
		_txtUpdateDate.setText("");

		setMyData(null);
		_list.setNoDataVisibility(_list.getCountAll() < 1);
	}

	@Override
	public void refresh()
	{
		if(_list == null) return;

		_list.removeAll();
		_list.setNoDataVisibility(_list.getCountAll() < 1);
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent)
	{
		JSONObject data = adapter.getItem(position);
		TextView txtRank = (TextView) convertView.findViewById(R.id.txtRank);
		TextView txtNick = (TextView) convertView.findViewById(R.id.txtNick);

		String member_no = JsonUtil.getString(data, "member_no");
		String nick = JsonUtil.getString(data, "nick").trim();
		String lv = JsonUtil.getString(data, "lv");

		String newNick = "";

		if(member_no.equals(_myUserNoEnc))
			newNick = "<font color='#ff9900'><b>" + nick + " Lv." + lv + "</b></font>";
		else
			newNick = nick + " Lv." + lv;

		txtRank.setText(JsonUtil.getString(data, "rank"));
		txtNick.setText(Html.fromHtml(newNick));

		return convertView;
	}
}
