/*
 * Lists the user's heart history in pages of 30 and loads the next page when the list is scrolled
 * to the bottom. The _last_no cursor starts at -1 for a fresh load, each successful reply moves it
 * to the "no" of the last row received, and the next request sends it back. refresh and onResume
 * reset the cursor and replace the rows, while loads triggered by scrolling append to them. After
 * every successful reply the no-data view is toggled according to whether the list holds any rows.
 */
package com.solvira.mytrot_hojung.frg.heart;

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
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint("ValidFragment")
public class FrgHeart extends FrgBase implements GListView.IMakeView {

	public String 	_type 		= "GET";
	
	public GListView _list = null;
	
	public View		_baseNoData = null;	
	public TextView	_txtNoData = null;	
	
	/**
	 * -1 is what this screen sends for the first page; after that it holds the "no" of the last
	 * loaded row.
	 */
	public int	 _last_no = -1;
	
	@Override
	public void setView() {
		setView(R.layout.frg_point);
	}
	
	@Override
	public void findView() {
		_list = findViewById(R.id.list);		
		
		_baseNoData 	= findViewById(R.id.baseNoData);		
		_txtNoData 	 	= findViewById(R.id.txtNoData);
	}
	
	@Override
	public void init() {
		_list.setViewMaker(R.layout.row_point, this);
		// GListView gets the empty-state view here; the API callback toggles it through
		// setNoDataVisibility after each reply.
		_list.setNoData(_baseNoData);
		
		_txtNoData.setText("내역이 없습니다.");
	}
	
	@Override
	public void refresh() {
		if(_list == null) 
			findView();
		
		// Resetting the cursor before clearing makes the request below fetch the first page again.
		_last_no = -1;
		_list.removeAll();
	
		callApi_memberHeartHistory_listing(true);
	}
	
	@Override
	public void configureListener() {
		_list.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(final AbsListView view, int scrollState) {	
				String log = "onScrollStateChanged, scrollState : %d";
				String.format(log, scrollState);
			}
			
			@Override
			public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Forwarding the event first lets GListView update mIsBottom before it is read
				// below.
				_list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
				String log = "onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d";
				String.format(log, firstVisibleItem, visibleItemCount, totalItemCount);
				
				boolean isBottom = _list.mIsBottom;
				boolean isTop = _list.mIsTop;
				
				// Every scroll event that finds the list at the bottom starts another request with
				// the current cursor and appends its rows.
				if(isBottom) {
					callApi_memberHeartHistory_listing(false);
				}
			}
		});
	}
	
	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		JSONObject obj = adapter.getItem(position);
		
		RelativeLayout	layHeader	= convertView.findViewById(R.id.baseTitle);
		TextView	 	txtTitle	= convertView.findViewById(R.id.txtTitle);
		TextView 		txtDate  	= convertView.findViewById(R.id.txtDate);
		TextView 		txtGubun 	= convertView.findViewById(R.id.txtGubun);
		TextView 		txtPoint 	= convertView.findViewById(R.id.txtPoint);
		View 			line		= convertView.findViewById(R.id.baseLine);
		
		String artist_name = JsonUtil.getString(obj, "artist_name"); 
		String vod_name = JsonUtil.getString(obj, "vod_name"); 	
		
		String subject = JsonUtil.getString(obj, "subject");
		String reg_dttm = JsonUtil.getString(obj, "reg_dttm");
		String gubun = JsonUtil.getString(obj, "gubun_dtl");
		double value = JsonUtil.getDouble(obj, "heart_amount");
		
		// Keeps the first 16 characters of "reg_dttm"; a shorter string makes substring throw.
		String date = reg_dttm.substring(0, 16);
		
		txtTitle.setText(subject);
		txtDate.setText(date);
		// Cleared on each bind because the row view may be reused from another position.
		txtGubun.setText("");
		// heart_amount is a double, so a whole number prints with a decimal part, e.g. 5 shows as
		// "5.0 개".
		txtPoint.setText(value + " 개");
		
		return convertView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		_last_no = -1;
		callApi_memberHeartHistory_listing(true);
	}
	
	public final void callApi_memberHeartHistory_listing(final boolean isClear) {
		final String apiKey = SPUtil.getInstance().getUserNoEnc(getContext());
		APIInterface api = APIClient.getClient().create(APIInterface.class);
		// The page size is fixed at 30, with _last_no sent as the cursor.
		Call<JsonObject> call = api.memberHeartHistory_listing(apiKey, _type, 30, _last_no);
		final Dialog dialog = ProgressDialog.show(getContext(), null);

		call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				ProgressDialog.dismiss(dialog);
			}

			@Override
			public void onResponse(int result_code, String msg, JSONObject jsonObject) {
				ProgressDialog.dismiss(dialog);

				// A nonzero result code shows the message and keeps the rows and the cursor
				// unchanged.
				if(result_code != 0) {
					new Alert().showAlert(getContext(), msg);
				} else {
					JSONObject data = JsonUtil.getJSONObject(jsonObject, "data");
					JSONArray list =  JsonUtil.getJSONArray(data, "list");
					
					if(isClear) {
						_list.removeAll();	
					}

					// An empty page leaves the cursor unchanged, so the next bottom scroll asks
					// for the same page again.
					if(list.length() > 0) {
						JSONObject obj = JsonUtil.getJSONObject(list, list.length() - 1);
						
						_last_no = JsonUtil.getInteger(obj, "no");
					}				

					_list.addItems(list);
					
					// The empty-state view is shown only when the list holds no rows after this
					// page is added.
					boolean isEmpty = _list.getCountAll() < 1;		
					_list.setNoDataVisibility(isEmpty);
				}
			}
		});
	}
}
