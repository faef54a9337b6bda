/*
 * Shows the signed-in member's point history as a paged list that grows as the user scrolls.
 * onResume and refresh reset the cursor `_last_no` to -1 and request the first page with clearing.
 * Each successful response appends up to 30 rows and moves the cursor to the `no` of the last row
 * received. The scroll listener asks for the next page without clearing whenever the list reports
 * it is at the bottom. makeView turns each JSON row into a title, date, category label and point
 * amount.
 */
package com.solvira.mytrot_hojung.frg.point;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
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
public class FrgPoint extends FrgBase implements GListView.IMakeView
{
	public String _type = "GET";
	public GListView _list = null;
	public View _baseNoData = null;
	public TextView _txtNoData = null;
	public int _last_no = -1;
	public FrgPoint() { super(); }
	
	public final void callApi_memberPointHistory_listing(final boolean isClear)
	{
		// The request sends the encoded user number, `_type`, a page size of 30 and the current
		// cursor, which is -1 right after a reset.
		Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).memberPointHistory_listing(SPUtil.getInstance().getUserNoEnc(getContext()), _type, 30, _last_no);
		// The dialog is shown before the call is queued and dismissed in both the failure and the
		// response callbacks, so it never outlives the request.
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
					
					// Any nonzero status is treated as an error: the server message is shown and
					// both the list and the cursor stay as they were.
					if(statusCode != 0)
					{
						new Alert().showAlert(FrgPoint.this.getContext(), serverMsg); 
						return;
					}
					
					JSONArray list = JsonUtil.getJSONArray(JsonUtil.getJSONObject(res, "data"), "list");
					
					// Clearing waits for a successful response, so on resume the old rows stay
					// visible until the new page replaces them.
					if(isClear) _list.removeAll();
					
					// An empty page leaves `_last_no` unchanged, so the next bottom scroll sends
					// the same cursor again.
					if(list.length() > 0)
					{
						// The cursor becomes the `no` of the final row, e.g. if the last row has
						// no 48, the next request sends 48.
						JSONObject data = JsonUtil.getJSONObject(list, list.length() - 1);
						_last_no = JsonUtil.getInteger(data, "no");					
					}
					
					_list.addItems(list);
					_list.setNoDataVisibility(_list.getCountAll() < 1);					
				}
			}
		);		
	}
	
	@Override
	public void setView()
	{
		super.setView(R.layout.frg_point);
	}

	@Override
	public void configureListener()
	{
		_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			/**
			 * firstVisibleItem : 화면에 첫번째로 출력된 항목 번호, visibleItemCount :
			 * 화면에 출력된 항목 개수 totalItemCount : 모든 항목 개수
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

				String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d", firstVisibleItem, visibleItemCount, totalItemCount);

				boolean isContentTop = _list.mIsTop;
				boolean isContentBottom = _list.mIsBottom;

				// Only the bottom flag matters; each scroll callback that arrives while it is set
				// starts another non-clearing request.
				if (isContentBottom)
				{
					callApi_memberPointHistory_listing(false);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				String.format("onScrollStateChanged, scrollState : %d", scrollState);
			}
		});		
	}

	@Override
	public void findView()
	{
		_list = (GListView) findViewById(R.id.list);
		_baseNoData = findViewById(R.id.baseNoData);
		_txtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	public void init()
	{
		_list.setViewMaker(R.layout.row_point, this);
		_list.setNoData(_baseNoData);
		_txtNoData.setText("내역이 없습니다.");		
	}
	
	@Override
	public void refresh()
	{
		// refresh can run before the views were looked up, so it binds them first to avoid using a
		// null list.
		if(_list == null) findView();
		
		_last_no = -1;
		_list.removeAll();
		callApi_memberPointHistory_listing(true);
	}	

	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) 
	{
		JSONObject data = adapter.getItem(position);		
		RelativeLayout baseTitle = (RelativeLayout) convertView.findViewById(R.id.baseTitle);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);				
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);				
		TextView txtGubun = (TextView) convertView.findViewById(R.id.txtGubun);				
		TextView txtPoint = (TextView) convertView.findViewById(R.id.txtPoint);
		View baseLine = convertView.findViewById(R.id.baseLine);
		
		String artist_name = JsonUtil.getString(data, "artist_name");		
		String vod_name = JsonUtil.getString(data, "vod_name");		
		String subject = JsonUtil.getString(data, "subject");
		
		String title = "";
		String datetime = JsonUtil.getString(data, "reg_dttm");
		String gubunDtl = JsonUtil.getString(data, "gubun_dtl");
		String gubun = "";
		double point = JsonUtil.getDouble(data, "point_amount");
		
		// Only the first 16 characters of `reg_dttm` are shown, so the value must be at least that
		// long.
		datetime = datetime.substring(0, 16);
		
		// Both names give "artist - vod" labelled as a play reward, and only a vod name gives that
		// name with the same label. Only an artist name gives a donation label. Otherwise the
		// subject is shown and `gubun_dtl` picks the label; unmatched codes leave it empty.
		if(!FormatUtil.isNullorEmpty(artist_name) && !FormatUtil.isNullorEmpty(vod_name))
		{
			title = artist_name + " - " + vod_name;
			gubun = "재생 적립";
		}
		else if(!FormatUtil.isNullorEmpty(vod_name))
		{
			title = vod_name;
			gubun = "재생 적립";
		}		
		else if(!FormatUtil.isNullorEmpty(artist_name))
		{
			title = artist_name;
			gubun = "기부";
		}
		else
		{
			title = subject;	
			
			//GET_BBS_PROMO
			//GET_MISSION
			//GET_AD
			if(gubunDtl.equals("GET_BBS_PROMO"))
				gubun = "홍보 보상";
			else if(gubunDtl.equals("GET_MISSION"))
				gubun = "미션 성공";
			else if(gubunDtl.equals("GET_AD"))
				gubun = "광고 시청";
		}
		
		txtTitle.setText(title);
		txtDate.setText(datetime);
		txtGubun.setText(gubun);
		// The double is printed with Java's default conversion, so 10 points reads "10.0 P".
		txtPoint.setText(point + " P");
			
		return convertView;
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();		
		_last_no = -1;
		callApi_memberPointHistory_listing(true);		
	}	
}
