/*
 * Lists puzzle records for the type in _type. init sets the row maker and the empty view, then
 * calls refresh, which requests puzzle_ranking_get_all with the getUserNoEnc value and the type.
 * ListResponseHandler receives a progress dialog and the list. makeView fills each row: for "MY"
 * it shows the date instead of rank and nick, otherwise rank, nick and level, and in both cases
 * seconds and moves.
 */
package com.solvira.mytrot_hojung.frg.puzzle;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.ListResponseHandler;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.util.ProgressDialog;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Puzzle ranking tab: "RANK" (전체 순위) every member's best result with rank and nick, "MY" (내 기록)
 * the member's own results, newest first; each row ends in its seconds and moves.
 */
@SuppressLint("ValidFragment")
public class FrgPuzzleRank extends FrgBase implements GListView.IMakeView
{
	/**
	 * Defaults to "RANK"; every value other than "MY" shows rank and nick.
	 */
	public String _type = "RANK";
	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;

	public final void callApi_puzzle_ranking_get_all()
	{
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).puzzle_ranking_get_all(SPUtil.getInstance().getUserNoEnc(getContext()), _type);
		call.enqueue(new ListResponseHandler(getContext(), call.toString(), ProgressDialog.show(getContext(), null), _list));
	}

	@Override
	public void setView()
	{
		// Reuses the point tab layout, which supplies the list and the no-data views this tab
		// needs.
		super.setView(R.layout.frg_point);
	}

	@Override
	public void findView()
	{
		_list = findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = findViewById(R.id.txtNoData);
	}

	@Override
	public void init()
	{
		// Rows use the point-rank row layout, whose txtPoint field is reused here for seconds and
		// moves.
		_list.setViewMaker(R.layout.row_point_rank, this);
		_list.setNoData(_baseNoData);
		_txtNoData.setText("랭킹이 없습니다.");
		refresh();
	}

	@Override
	public void configureListener()
	{
	}

	@Override
	public void refresh()
	{
		// Returns when findView has not yet run, so a refresh from outside before creation sends
		// no request.
		if(_list == null) return;

		callApi_puzzle_ranking_get_all();
	}

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent)
	{
		JSONObject data = adapter.getItem(position);
		TextView txtRank = convertView.findViewById(R.id.txtRank);
		TextView txtNick = convertView.findViewById(R.id.txtNick);
		TextView txtPoint = convertView.findViewById(R.id.txtPoint);

		// 내 기록은 순위 대신 날짜를 보인다.
		if("MY".equals(_type))
		{
			txtRank.setText("");
			txtNick.setText(JsonUtil.getString(data, "reg_dttm").substring(0, 16));
		}
		else
		{
			txtRank.setText(JsonUtil.getString(data, "rank"));
			txtNick.setText(JsonUtil.getString(data, "nick") + " Lv." + JsonUtil.getString(data, "lv"));
		}
		// For example, sec 42 and moves 87 show 42초 / 87회.
		txtPoint.setText(JsonUtil.getString(data, "sec") + "초 / " + JsonUtil.getString(data, "moves") + "회");

		return convertView;
	}
}
