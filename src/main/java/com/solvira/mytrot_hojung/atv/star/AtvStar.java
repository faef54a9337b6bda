/*
 * Shows a paged, two-column gallery of board posts from the server, sorted by recent, comment
 * count or likes and optionally narrowed to one artist. init sets up the list and calls
 * callApi_list, which resets paging, highlights the chosen sort tab and asks callApi_boardlist for
 * the first page. Scrolling to the bottom calls callApi_boardlist(false) for the next page, using
 * the _last_no cursor and the _is_more_data and _is_call_api_ing flags that the callbacks update.
 * makeView fills each row through setViewBinding, where tapping an image opens the detail screen.
 * onActivityResult then either patches that item's counts or reloads, and it reloads after the
 * write screen too.
 */
package com.solvira.mytrot_hojung.atv.star;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.star_room.AtvStarRoomInfo;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.Constants;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertPop;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GMultiListView;
import com.solvira.mytrot_hojung.view.SliderListView;
import com.solvira.mytrot_hojung.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * The activity is the list's IMakeView delegate, so _multiList calls makeView for every row it
 * shows.
 */
public class AtvStar extends AtvBase implements GMultiListView.IMakeView {


    // Members
    public GMultiListView _multiList = null;
    /**
     * Inflated in findView and added as the list header, so the filter and sort tabs scroll with
     * the grid.
     */
    public View _header = null;
    public SliderListView _sliderList;

    public TextView _txtFilter = null;
    public TextView _txtSeqRecent = null;
    public TextView _txtSeqComment = null;
    public TextView _txtSeqLike = null;

    // Variables
    public String _last_no = "-1";
    /**
     * Only "recent", "comment" and "popular" lead to a request in callApi_list.
     */
    public String _sort = "recent";
    /**
     * Values below 1 mean no artist filter, and then callApi_boardlist sends an empty artist_seq.
     */
    public int _artist_no = -1;
    public String _artist_name = "";

    /**
     * Set false when a page comes back empty, which stops further scroll-triggered requests until
     * callApi_list or a new listing resets it.
     */
    public boolean _is_more_data = true;
    /**
     * Set before the request is queued and cleared in both onResponse and onFailure, so repeated
     * scroll events at the bottom never start overlapping requests.
     */
    public boolean _is_call_api_ing = false;

    /**
     * Item last tapped in the grid; onActivityResult writes the updated counts into this object
     * before redrawing the list.
     */
    public JSONObject _selectedJson = null;


    @Override
    public void configureListener() {
        findViewById(R.id.btnWrite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The board enter count and the repeat interval together decide whether an
                // interstitial comes before the write screen.
                int cnt = SPUtil.getInstance().getBoardEnterCount(AtvStar.this);
                int repeatCnt = SPUtil.getInstance().getRepeatPpomkkiAd(AtvStar.this);

                // Constants.IS_VIEW_SEQ_AD picks which of the two ad managers is used, and each
                // path needs at least one interstitial available.
                if(Constants.IS_VIEW_SEQ_AD && _adFullManager != null && _adFullManager.canShowAdCount_Interstitial(true) > 0   ){

                    // An ad shows only when cnt is a multiple of repeatCnt; with repeatCnt 3,
                    // counts 3, 6 and 9 show an ad, while 4 goes straight to the write screen.
                    if(cnt % repeatCnt == 0) {
                        // The write screen opens only after the ad closes; the listener clears
                        // itself first so a later ad from the same manager does not open it again.
                        _adFullManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
                            @Override
                            public void onAdClose() {
                                _adFullManager.setOnAdCompleteMissionListener(null);
                                Intent it = new Intent();
                                it.setClass(AtvStar.this, AtvStarWrite.class);
                                it.putExtra("EXTRAS_TYPE", 2);
                                startActivityForResult(it, 3333);
                            }
                        });

                        _adFullManager.initAd_Only_Interstitial_Sequence(true, Constants.enum_ad_type.full);
                        // Returning here leaves the opening of the write screen to onAdClose, so
                        // it is not started twice.
                        return;
                    }
                } else if(!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null && _adFullOrgManager.canShowAdCount_Interstitial(true) > 0   ) {

                    if(cnt % repeatCnt == 0) {
                        _adFullOrgManager.setOnAdCompleteMissionListener(new InterfaceSet.OnAdCompleteListener() {
                            @Override
                            public void onAdClose() {
                                _adFullOrgManager.setOnAdCompleteMissionListener(null);
                                Intent it = new Intent();
                                it.setClass(AtvStar.this, AtvStarWrite.class);
                                it.putExtra("EXTRAS_TYPE", 2);
                                startActivityForResult(it, 3333);
                            }
                        });

                        _adFullOrgManager.showAdOrder_Interstitial();
                        return;
                    }
                }

                // Reached when no ad is due: the manager is null, no interstitial is available, or
                // the count is not a multiple of the interval.
                Intent it = new Intent();
                it.setClass(AtvStar.this, AtvStarWrite.class);
                it.putExtra("EXTRAS_TYPE", 2);
                // Request 3333 is matched in onActivityResult, which reloads the recent list after
                // a successful write.
                startActivityForResult(it, 3333);
            }
        });

        _txtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter works as a toggle: with no artist chosen it opens the artist picker,
                // and with one chosen it clears the filter.
                if(_artist_no < 1) {
                    AlertPop pop = new AlertPop();
                    pop.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
                        @Override public void onClick(View v, int index, JSONObject json) {
                            // A null selection keeps the current filter, yet the list still
                            // reloads below.
                            if(json != null) {
                                _artist_no = JsonUtil.getInteger(json, "no");
                                String szTitle = JsonUtil.getString(json, "name");
                                _txtFilter.setText(szTitle +" X");
                            }

                            // Any change to the filter resets the sort to recent and starts over
                            // from the first page.
                            callApi_list("recent");
                        }
                    });
                    pop.showVoteArtist(AtvStar.this, false, "", true);

                } else {
                    _artist_no = -1;
                    _txtFilter.setText("전체");
                    callApi_list("recent");
                }
            }
        });


        _txtSeqRecent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                callApi_list("recent");
            }
        });

        _txtSeqComment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                callApi_list("comment");
            }
        });

        _txtSeqLike.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                callApi_list("popular");
            }
        });


        // Set listView event
        _multiList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState){
                String.format("onScrollStateChanged, scrollState : %d", scrollState);
            }

            @Override
            public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount){
                // The scroll is forwarded to the list before isBottom is checked, so the check
                // sees the current position.
                _multiList.onScroll(v, firstVisibleItem, visibleItemCount, totalItemCount);
                String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d",
                        firstVisibleItem, visibleItemCount, totalItemCount);

                // 데이터 추가 요청하기
                if(_multiList.isBottom()) {
                    // This fires on every scroll event at the bottom; the in-flight and more-data
                    // guards in callApi_boardlist drop the repeats.
                    callApi_boardlist(false);
                }
            }
        });
    }


    @Override
    public void findView() {
        _sliderList = findViewById(R.id.sliderList);
        _multiList = findViewById(R.id.multiList);
        // make header & add header
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _header = inflater.inflate(R.layout.header_gallery, null);
        _multiList.addHeaderView(_header);

        // The tabs live inside the inflated header, so they are looked up on _header rather than
        // on the activity layout.
        _txtFilter = _header.findViewById(R.id.txtFilter);
        _txtSeqRecent = _header.findViewById(R.id.txtSeqRecent);
        _txtSeqComment = _header.findViewById(R.id.txtSeqComment);
        _txtSeqLike  = _header.findViewById(R.id.txtSeqLike);
    }

    @Override
    public boolean getBundle() {
        // Without the extra, the default of -1 means the gallery starts unfiltered.
        _artist_no = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
        _artist_name = getIntent().getStringExtra("EXTRAS_ARTIST_NAME");

        return true;
    }

    @Override
    public void init() {
        _canFinish = true;
        _menuIndex = 3;

        _txtTopTitle.setText("갤러리");
        _txtFilter.setVisibility(View.VISIBLE);

        // Two items per row, which matches makeView reading at most two entries from each adapter
        // item.
        _multiList.setRowItemCounts(2);
        _multiList.setResourceID(R.layout.row_star);
        _multiList.setDelegate(this);

        // A name passed in is shown with the " X" suffix, the same form the picker sets, marking
        // that a tap clears it.
        if(!FormatUtil.isNullorEmpty(_artist_name)) _txtFilter.setText(_artist_name+" X");
        callApi_list("recent");


        // An interstitial is preloaded only when the active manager reports no ad ready.
        if(Constants.IS_VIEW_SEQ_AD && _adFullManager != null) {
            if( _adFullManager.canShowAdCount() < 1 ) {
                _adFullManager.initAd_Only_Interstitial(Constants.enum_ad.none);
            }
        } else if(!Constants.IS_VIEW_SEQ_AD && _adFullOrgManager != null ) {
            if( _adFullOrgManager.canShowAdCount() < 1 ) {
                _adFullOrgManager.initAd(Constants.enum_ad.none, _isFirstInit);
                // Cleared after the first initAd so later inits pass false.
                _isFirstInit = false;
            }
        }
    }


    //-------------------------------------------------------------------------------------------
    // region Etc Methods
    //-------------------------------------------------------------------------------------------
    public final void callApi_list(String sort) {
        // The cursor and more-data flag are reset before fetching, so the new sort starts at the
        // first page.
        _sort = sort;
        _is_more_data = true;
        _last_no = "-1";

        _txtSeqRecent.setBackground(null);
        _txtSeqComment.setBackground(null);
        _txtSeqLike.setBackground(null);

        // An unknown sort string leaves every tab unhighlighted and makes no request.
        if(_sort.equals("recent")) {
            _txtSeqRecent.setBackground(getDrawable(R.drawable.bg_typebox_ent));
            callApi_boardlist(true);
        }

        if(_sort.equals("comment")) {
            _txtSeqComment.setBackground(getDrawable(R.drawable.bg_typebox_ent));
            callApi_boardlist(true);
        }

        if(_sort.equals("popular")) {
            _txtSeqLike.setBackground(getDrawable(R.drawable.bg_typebox_ent));
            callApi_boardlist(true);
        }
    }

    /** Api call : board listing */
    public final void callApi_boardlist(boolean is_new) {
        // A new listing clears the list and cursor before the guards run.
        if(is_new) {
            _is_more_data = true;
            _last_no = "-1";
            _multiList.removeAll();
        }

        // The guards come before the flag is set, and the flag is set before the request is
        // queued.
        if(!_is_more_data) return;
        if(_is_call_api_ing) return;
        _is_call_api_ing = true;

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);

        String encodedUNo = SPUtil.getInstance().getUserNoEnc(AtvStar.this); // 내 idx
        String sort = _sort; // recent:신규순, popular: 인기순(좋아요), comment: 댓글순
        int page_cnt = 30; //페이지 개수
        // The artist_no parameter is the paging cursor, not an artist. The first page sends "-1",
        // and each later page sends the last_no from the previous response. The selected artist
        // goes in artist_seq instead.
        String last_no = String.valueOf(_last_no); // 처음엔 -1, 나머지는 마지막 글 번호 전달
        int lineup_no = 2;
        // With _artist_no 5 this sends "5"; with -1 it sends an empty string.
        String artist_seq = _artist_no < 1 ? "" : String.valueOf(_artist_no) ; // 아티스트 선택값(선택 없으면 빈 값)


        Call<JsonObject> call = apiService.board_listing(encodedUNo, sort, page_cnt, last_no, lineup_no, artist_seq);

        // The progress dialog is dismissed in both callbacks, on success, server error and network
        // failure alike.
        final Dialog dialog = ProgressDialog.show(this, null);

        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override
            public void onResponse(int resultCode, String resultMessage, JSONObject jsonObject) {
                _is_call_api_ing = false;
                ProgressDialog.dismiss(dialog);

                // A non-zero resultCode shows the server message and leaves the cursor and list
                // untouched.
                if(resultCode != 0) {
                    new Alert().showAlert(AtvStar.this, resultMessage);
                    return;
                }

                //정상호출일 경우
                JSONObject jo = JsonUtil.getJSONObject(jsonObject, "data");

                // List data
                JSONArray list_data = JsonUtil.getJSONArray(jo, "list_data");

                // An empty page marks the end and keeps the old cursor, so no further pages are
                // asked for.
                if(list_data.length() < 1) {
                    _is_more_data = false;
                    return;
                }

                // The next call sends this value as its cursor.
                _last_no = JsonUtil.getString(jo, "last_no");
                _multiList.addItems(list_data);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable throwable) {
                _is_call_api_ing = false;
                ProgressDialog.dismiss(dialog);
            }
        });
    }
    // endregion - Etc Methods


    //-------------------------------------------------------------------------------------------
    // region GMultiListView.IMakeView
    //-------------------------------------------------------------------------------------------
    @Override
    public View makeView(GMultiListView.GListAdapter adapter, final int index, View convView, ViewGroup parent) {
        // 아이템 가져오기
        ArrayList<JSONObject> json_array = adapter.getItem(index);
        // Each adapter item is one row holding up to two posts; a last row from an odd total has
        // only one.
        int array_size = json_array.size();

        // json1 is null when the row has one post, and is passed to setViewBinding as is.
        JSONObject json0 = array_size > 0 ? json_array.get(0) : null;
        JSONObject json1 = array_size > 1 ? json_array.get(1) : null;

        SquareImageView img01 = convView.findViewById(R.id.img01);
        SquareImageView img02 = convView.findViewById(R.id.img02);

        TextView txtInfo01 = convView.findViewById(R.id.txtInfo01);
        TextView txtInfo02 = convView.findViewById(R.id.txtInfo02);

        // View binding
        setViewBinding(img01, txtInfo01, json0);
        setViewBinding(img02, txtInfo02, json1);

        // 광고 영역 숨김
        FrameLayout adViewContainer = convView.findViewById(R.id.adViewContainer);
        // The row layout has an ad slot that this gallery always hides.
        adViewContainer.setVisibility(View.GONE);

        return convView;
    }

    /**
     * Binds one grid cell; with no image path both views become INVISIBLE, which keeps their space
     * so the other cell in the row stays in its column.
     */
    public final void setViewBinding(SquareImageView img, TextView txtInfo, final JSONObject info) {
        // Image
        String img01 = JsonUtil.getString(info, "img01");

        if(FormatUtil.isNullorEmpty(img01)) {
            img.setVisibility(View.INVISIBLE);
            txtInfo.setVisibility(View.INVISIBLE);
            return;
        }

        // Paths that do not start with "http" are treated as relative and prefixed with the CDN
        // base.
        if(!img01.startsWith("http"))   img01 = "https://cdn.example" + img01;

        img.setBackground(getDrawable(R.drawable._s_background_rounding));
        // Clipping to the rounded background's outline makes the loaded image take the rounded
        // corners.
        img.setClipToOutline(true);
        // fit() scales the image to the view's bounds, and the placeholder shows until loading
        // finishes.
        Picasso.with(this).load(img01).placeholder(R.drawable.img_noimg).fit().into(img, null);
        img.setVisibility(View.VISIBLE);
        // Set on every bind because row views are reused, so the click always carries this cell's
        // own info.
        img.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The tapped item is remembered so the result from AtvStarRoomInfo can update its
                // counts in place.
                _selectedJson = info;
                Intent it = new Intent();
                it.setClass(AtvStar.this, AtvStarRoomInfo.class);
                // The whole item goes as a JSON string; the detail screen sends an updated copy
                // back under the same key with request 7419.
                it.putExtra("EXTRAS_JSON_STRING", info.toString());
                startActivityForResult(it, 7419);
            }
        });


        // bind text
        String szBind = String.format("좋아요 %s | 댓글 %s | 조회 %s",
                FormatUtil.toPriceFormat(JsonUtil.getString(info, "like_cnt")),
                FormatUtil.toPriceFormat(JsonUtil.getString(info, "comment_cnt")),
                FormatUtil.toPriceFormat(JsonUtil.getString(info, "read_cnt")));
        // Likes, comments and views are each passed through toPriceFormat before display.
        txtInfo.setText(szBind);
        txtInfo.setVisibility(View.VISIBLE);
    }
    // endregion - GMultiListView.IMakeView




    //-------------------------------------------------------------------------------------------
    // region Override Methods : Activity
    //-------------------------------------------------------------------------------------------
    @Override
    public void setView() {
        setView(R.layout.atv_star);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK)  return;

        // Parsing errors from the returned data are caught and logged, so a bad result leaves the
        // list as it was.
        try {
            // A post was written, so the list reloads from the first page in recent order.
            if(requestCode == 3333) {
                callApi_list("recent");
            }


            // Result from the detail screen opened by a tap in setViewBinding.
            if(requestCode == 7419) {


                String jsonString = data.getStringExtra("EXTRAS_JSON_STRING");
                JSONObject json = JsonUtil.createObject(jsonString);

                String del_yn = JsonUtil.getString(json, "del_yn");

                int like_cnt = JsonUtil.getInteger(json, "like_cnt");
                int comment_cnt = JsonUtil.getInteger(json, "comment_cnt");
                int visit_cnt = JsonUtil.getInteger(json, "read_cnt");

                // A deleted post triggers a full reload; otherwise only the tapped item's counts
                // are updated.
                if("Y".equals(del_yn)) {
                    callApi_list("recent");
                } else if(_selectedJson != null) {

                    JsonUtil.puts(_selectedJson, "like_cnt", like_cnt);
                    JsonUtil.puts(_selectedJson, "comment_cnt", comment_cnt);
                    JsonUtil.puts(_selectedJson, "read_cnt", visit_cnt);

                    // Redraws the visible rows so the updated counts show without another request.
                    _multiList.getAdapter().notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion - Override Methods : Activity
}
