/*
 * Shows a paged list of one artist's board posts for the category passed in the intent, and lets
 * the user like a post, open it or write a new one. getBundle resolves the artist, then init sets
 * the titles and loads the first page. Scrolling to the bottom loads further pages through
 * callApi_board_listing, using the server's last_no as a cursor. A tapped row opens the detail
 * screen (request 7419), and its result patches or removes that row. The write button, sometimes
 * after an interstitial ad, opens the writer (request 3333), and its result reloads the list from
 * the start.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.atv.star.AtvStarWrite;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarRoom extends AtvBase implements GListView.IMakeView {

	/**
	 * Stays -1 until getBundle resolves it; getBundle returns false unless this ends up above 0.
	 */
	public int _artist_no = -1;
	public String _artist_name = "";
	public String _artist_board_id = "";
	/**
	 * getBundle overwrites this from the EXTRAS_TYPE extra, giving -1 when the extra is absent;
	 * init sets titles only for 1 and 99.
	 */
	public int _category = 1; // 1:일반, 99:히든

    public GListView _list = null;
    public View _baseNoData = null;
    public TextView _txtNoData = null;

    /**
     * Paging cursor sent with each listing request; "-1" asks for the first page, and each
     * response replaces it with the server's last_no.
     */
    public String _last_no = "-1";
	/**
	 * Blocks overlapping listing requests, since onScroll keeps firing while the list sits at the
	 * bottom.
	 */
	public boolean _is_call_api_ing = false;
	/**
	 * Holds only the most recently received page, not every loaded row.
	 */
	public JSONArray _jsonBoardList = null;
	/**
	 * Turns false once a page comes back empty, after which callApi_board_listing returns at once,
	 * so any full reload must set it true again first.
	 */
	public boolean _is_more_data = true;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//Activity Logic
	//////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	    // Canceled results from either child screen leave the list untouched.
	    if(resultCode != Activity.RESULT_OK) return;
	    try{
	    	// The writer returned: sort, more-data flag and cursor are reset before the reload,
	    	// because with _is_more_data still false the call would return without loading.
	    	if(requestCode == 3333){
	            _sort = "recent";
	            _is_more_data = true;
	            _last_no = "-1";
	            callApi_board_listing(true);
		    }else if(requestCode == 7419){
			    // The detail screen returned; _position, stored by the row click, picks which
			    // adapter row to update.
			    JSONObject jobj = JsonUtil.createObject(data.getStringExtra("EXTRAS_JSON_STRING"));
			    JSONObject row = _list.getAdapter().getItem(_position);
			    int is_ilike_new = JsonUtil.getInteger(jobj, "is_ilike");
			    int like_cnt_new = JsonUtil.getInteger(jobj, "like_cnt");
			    int cnt_comment_new = JsonUtil.getInteger(jobj, "comment_cnt");
			    String del_yn = JsonUtil.getString(jobj, "del_yn");
				// A deleted post is dropped; otherwise the counts are copied in, and my_like_cnt
				// takes is_ilike so makeView shows the matching heart icon.
				if ("Y".equals(del_yn)){
					_list.getAdapter().remove(row);
				}else{
					JsonUtil.puts(row, "is_ilike", is_ilike_new);
					JsonUtil.puts(row, "my_like_cnt", is_ilike_new);
					JsonUtil.puts(row, "like_cnt", like_cnt_new);
					JsonUtil.puts(row, "comment_cnt", cnt_comment_new);
				}

				_list.getAdapter().notifyDataSetChanged();

		    }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //Activity Component Main
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setView() {
        setView(R.layout.frg_borad);
    }

	@Override
    public void findView() {
        _list = (GListView)findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);
        _txtNoData = (TextView)findViewById(R.id.txtNoData);
        _list.setNoData(_baseNoData);
    }

    @Override
    public boolean getBundle() {
		_artist_no = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
		_artist_name = getIntent().getStringExtra("EXTRAS_ARTIST_NAME");
		_artist_board_id = getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");
		_category = getIntent().getIntExtra("EXTRAS_TYPE", -1);
		// If any of the three values is missing or invalid, cached user info in shared preferences
		// is read, and each cached value replaces the current one only when it is itself valid.
		if(_artist_no < 1 || FormatUtil.isNullorEmpty(_artist_name) || FormatUtil.isNullorEmpty(_artist_board_id)){
			JSONObject jobj = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
			int _artist_no_f = JsonUtil.getInteger(jobj, "artist_no");
			String _artist_name_f = JsonUtil.getString(jobj, "artist_name");
			String _artist_board_id_f = JsonUtil.getString(jobj, "artist_board_id");
			if(_artist_no_f > 0) _artist_no = _artist_no_f;
			if(!FormatUtil.isNullorEmpty(_artist_name_f)) _artist_name = _artist_name_f;
			if(!FormatUtil.isNullorEmpty(_artist_board_id_f)) _artist_board_id = _artist_board_id_f;
		}

        // Only a positive artist number counts as success; the name and board id are not checked
        // here.
        return (_artist_no > 0);
    }

	/**
	 * Index of the last tapped row, written in makeView's row click and read when request 7419
	 * returns.
	 */
	public int _position = -1;
    @Override
    public void configureListener() {
        findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            	// An interstitial is shown only when the entry count is a multiple of the
            	// sequence, e.g. count 6 with sequence 3 shows one, count 7 does not.
            	int nCount = SPUtil.getInstance().getBoardEnterCount(AtvStarRoom.this);
	            int nSequence = SPUtil.getInstance().getRepeatPpomkkiAd(AtvStarRoom.this);
	            if (Constants.IS_VIEW_SEQ_AD && _adFullManager != null && _adFullManager.canShowAdCount_Interstitial(true) > 0
	                    && (nCount % nSequence == 0)
	            )
	            {
		            // The writer opens only when the ad closes, and the listener is cleared first
		            // so a later ad close does not open it again.
		            _adFullManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
			            @Override
			            public void onAdClose() {
				            _adFullManager.setOnAdCompleteMissionListener(null);
				            Intent intent = new Intent();
				            intent.setClass(AtvStarRoom.this, AtvStarWrite.class);
				            intent.putExtra("EXTRAS_TYPE", _category);
				            startActivityForResult(intent, 3333);
			            }
		            });
		            // Same flow as the branch above, but through the other ad manager, selected
		            // when IS_VIEW_SEQ_AD is false.
		            _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);
	            }else if (!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null && _adFullOrgManager.canShowAdCount_Interstitial(true) > 0
			            && (nCount % nSequence == 0)) {
					_adFullOrgManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
						@Override
						public void onAdClose() {
							_adFullOrgManager.setOnAdCompleteMissionListener(null);
							Intent intent = new Intent();
							intent.setClass(AtvStarRoom.this, AtvStarWrite.class);
							intent.putExtra("EXTRAS_TYPE", _category);
							startActivityForResult(intent, 3333);
						}
					});
					_adFullOrgManager.showAdOrder_Interstitial();
	            }else{
		            Intent intent = new Intent();
		            intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
		            intent.putExtra("EXTRAS_ARTIST_NO", _artist_no);
		            intent.putExtra("EXTRAS_TYPE", _category);
		            intent.setClass(AtvStarRoom.this, AtvStarWrite.class);
		            startActivityForResult(intent, 3333);
	            }
            }
        });

        _list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // scrollState는 현재 상태를 나타낸다. Ex) SCROLL_STATE_FLING(rapid scroll)
                String.format("onScrollStateChanged, scrollState : %d", scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Forwarded first so GListView updates mIsBottom before it is read below.
                _list.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d", firstVisibleItem, visibleItemCount, totalItemCount);

                boolean bottom = _list.mIsBottom;

                // Asks for the next page at the bottom unless sort is "st"; repeat calls are
                // dropped by the in-flight and more-data guards.
                if(bottom && !_sort.equals("st")){
	                callApi_board_listing(false);
                }
            }
        });
    }

    @Override
    public void init() {
	    // Any category other than 1 or 99 keeps the layout's default title and empty text.
	    if(_category == 1) {
		    _txtTopTitle.setText("별방 오픈 이야기");
		    _txtNoData.setText("별방에서 첫 오픈 이야기를 들려주세요.");
	    }
	    if(_category == 99) {
		    _txtTopTitle.setText("별방 비밀 이야기");
		    _txtNoData.setText("별방에서 첫 비밀 이야기를 들려주세요.");
	    }
        _baseTopBottom.setVisibility(View.GONE);
        _list.setViewMaker(R.layout.row_board, this);
	    // The first page is loaded with isClear so the list starts empty.
	    callApi_board_listing(true);

	    //광고 관련
	    if (Constants.IS_VIEW_SEQ_AD){
		    if (_adFullManager != null) {
			    if(_adFullManager.canShowAdCount() < 1){
				    _adFullManager.initAd_Only_Interstitial(Constants.enum_ad.none);
			    }
		    }
	    }else{
		    if (_adFullOrgManager != null) {
		        int count = _adFullOrgManager.canShowAdCount();
			    if(count < 1){
				    _adFullOrgManager.initAd(Constants.enum_ad.none, _isFirstInit);
					_isFirstInit = false;
			    }
		    }
	    }
    }

	@SuppressLint("DefaultLocale")
	@Override
	public View makeView(GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {
		// bbsNo is captured here for the like request fired from this row's listener.
		final JSONObject json = adapter.getItem(position);
		final int bbsNo = JsonUtil.getInteger(json, "no");

		ImageView img01 = (SquareImageView)convertView.findViewById(R.id.img01);
		TextView txtNickname = (TextView)convertView.findViewById(R.id.txtNickname);
		TextView txtMessage = (TextView)convertView.findViewById(R.id.txtMessage);
		TextView txtDate = (TextView)convertView.findViewById(R.id.txtDate);
		TextView txtLike = (TextView)convertView.findViewById(R.id.txtLike);
		TextView txtHate = (TextView)convertView.findViewById(R.id.txtHate);
		TextView txtComment = (TextView)convertView.findViewById(R.id.txtComment);
		View baseLeft = convertView.findViewById(R.id.baseLeft);
		View baseRight = convertView.findViewById(R.id.baseRight);

		String imgStat01_url = JsonUtil.getStringUrl(json, "img01");

		// Defaults to 0 when absent; it decides the bold count and which heart icon is shown.
		int my_like_cnt = JsonUtil.getInteger(json, "my_like_cnt", 0);

		baseLeft.setVisibility(View.GONE);
		baseRight.setVisibility(View.VISIBLE);

		// Tags in the content are replaced before the text is rendered as HTML.
		String msg = FormatUtil.replaceTag(JsonUtil.getString(json, "cont"));
		String reg_dttm = JsonUtil.getString(json, "reg_dttm");
		txtNickname.setText(JsonUtil.getString(json, "nick") + " Lv." + JsonUtil.getString(json, "lv"));
		txtMessage.setText(Html.fromHtml(msg));
		txtDate.setText(FormatUtil.convertDateAmPmRemoveToday(reg_dttm));


		String like = "";
		// A post the user already likes shows its count inside bold tags with the filled heart.
		if(my_like_cnt > 0){
			like = "좋아요 " + "<b>" + FormatUtil.toPriceFormat(JsonUtil.getString(json, "like_cnt")) + "<b>";
			txtLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_heart_on, 0, 0, 0);
		}else{
			like = "좋아요 " + FormatUtil.toPriceFormat(JsonUtil.getString(json, "like_cnt"));
			txtLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bt_heart_off, 0, 0, 0);
		}
		txtLike.setText(Html.fromHtml(like));
		txtHate.setText("싫어요 " + FormatUtil.toPriceFormat(JsonUtil.getString(json, "hate_cnt")));
		txtComment.setText("댓글 " + FormatUtil.toPriceFormat(JsonUtil.getString(json, "comment_cnt")));

		//이미지 등록
		if(!FormatUtil.isNullorEmpty(imgStat01_url)){
			// A rounded background plus outline clipping gives the picture rounded corners.
			img01.setBackground(getDrawable(R.drawable._s_background_rounding));
			img01.setClipToOutline(true);
			Picasso.with(this)
					.load(imgStat01_url)
					.fit()
					.placeholder(R.drawable.img_noimg)
					.into(img01);
			img01.setVisibility(View.VISIBLE);
		}else{
			img01.setVisibility(View.GONE);
		}

		// Hate counts and the row's ad area are always hidden on this screen.
		txtHate.setVisibility(View.GONE);

		View adViewBody = convertView.findViewById(R.id.adViewBody);
		adViewBody.setVisibility(View.GONE);

		txtLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The like request is sent and its response is ignored; the row is toggled
					// locally right away instead of waiting for the server, and any exception is
					// swallowed.
					Call<JsonObject> apiClient = APIClient.getClient().create(APIInterface.class).boardStar_inc_like(SPUtil.getInstance().getUserNoEnc(AtvStarRoom.this), bbsNo, _artist_board_id);
					apiClient.enqueue(new CustomJsonHttpResponseHandler(AtvStarRoom.this, apiClient.toString()) {
						@Override
						public void onFailure(Call<JsonObject> call, Throwable t) {
						}

						@Override
						public void onResponse(int statusCode, String error, JSONObject json) {
						}
					});

					// Toggles the liked state, e.g. like_cnt 5 with my_like_cnt 0 becomes 6 and 1,
					// and a second tap returns it to 5 and 0.
					JSONObject row = _list.getItem(position);
					int like_cnt = JsonUtil.getInteger(row, "like_cnt");
					int my_like_cnt = JsonUtil.getInteger(row, "my_like_cnt", 0);
					if (my_like_cnt < 1) {
						++like_cnt;
						my_like_cnt = 1;
					} else {
						--like_cnt;
						my_like_cnt = 0;
					}
					JsonUtil.puts(row, "like_cnt", like_cnt);
					JsonUtil.puts(row, "my_like_cnt", my_like_cnt);
					_list.getAdapter().notifyDataSetChanged();
				}catch (Exception ex){}
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remembers the row so the 7419 result can update it; the row's JSON is passed to
				// the detail screen as a string.
				_position = position;
				Intent intent = new Intent();
				intent.setClass(AtvStarRoom.this, AtvStarRoomInfo.class);
				intent.putExtra("EXTRAS_ARTIST_BOARD_ID", _artist_board_id);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				startActivityForResult(intent, 7419);
			}
		});
		return convertView;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//User Method
	//////////////////////////////////////////////////////////////////////////////////////////////////////

	public String _sort = "recent";

	public final void callApi_board_listing(final boolean isClear){
		// Returns without loading when paging has ended or a request is already in flight.
		if (!_is_more_data || _is_call_api_ing) return;

		_is_call_api_ing = true;

		Call<JsonObject> apiClient = APIClient.getClient()
				.create(APIInterface.class)
				.boardStar_listing(SPUtil.getInstance().getUserNoEnc(this), _artist_board_id, _category, 30, _last_no);
		// The progress dialog is dismissed in both the failure and the response callbacks.
		Dialog dlg = ProgressDialog.show(this, null);
		apiClient.enqueue(new CustomJsonHttpResponseHandler(this, apiClient.toString()) {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable throwable) {
				_is_call_api_ing = false;
				ProgressDialog.dismiss(dlg);
			}

			@Override
			public void onResponse(int statusCode, String error, JSONObject json) {
				try {
					// The in-flight flag is cleared before parsing, so a parse error still lets
					// later loads run.
					_is_call_api_ing = false;
					ProgressDialog.dismiss(dlg);
					JSONObject info = JsonUtil.getJSONObject(json, "data");
					_jsonBoardList = JsonUtil.getJSONArray(info, "list_data");
					// The cursor is updated before the empty check, so even an empty page moves
					// it.
					_last_no = JsonUtil.getString(info, "last_no");

					// Clearing comes before the empty check, so a reload that returns nothing
					// leaves the list empty.
					if (isClear) {
						_list.removeAll();
					}
					if (_jsonBoardList.length() < 1) {
						_is_more_data = false;
						return;
					}
					_list.addItems(_jsonBoardList);
					// The empty view is shown only when no rows are loaded at all.
					_list.setNoDataVisibility(_list.getCountAll() < 1);

					// After a fresh load the list scrolls back to the top, 500 ms later.
					if(isClear) {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								_list.smoothScrollToPosition(0);
							}
						}, 500);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

}
