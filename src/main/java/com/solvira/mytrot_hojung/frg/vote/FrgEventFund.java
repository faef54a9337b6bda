/*
 * Shows the event fund list in a GListView with a header, fetching it from the eventFund_get_list
 * endpoint and building each row in makeView. The header holds a favourite-artist toggle, saved
 * through SPUtil, and two tabs that switch _status between "S" and "E". The toggle, the tabs, init
 * and refresh each reload the list from the start. The response handler reorders rows for the
 * user's favourite artist, decides whether the header description and tab bar show, and appends
 * the rows. Tapping a row opens a detail activity for state "E" or an AlertPop for state "S", and
 * closing that pop reloads the list.
 */
package com.solvira.mytrot_hojung.frg.vote;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.etc.AtvEventFundDetail;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertPop;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Fragment that is also the row factory for its own list; findView must run before init and
 * configureListener, since both use the views it assigns.
 */
@SuppressLint("ValidFragment")
public class FrgEventFund extends FrgBase implements GListView.IMakeView {

    public GListView _list = null;
    public View _baseNoData = null;
    public View _header = null;
    public TextView _txtDesc = null;
    public Button _btnCheckFavorite = null;
    //tab
    public View _base_header_tab = null;
    public TextView _txtSeqIng = null;
    public TextView _txtSeqDone = null;

    /**
     * Status sent to the server as the state parameter; only "S" and "E" are ever assigned, by the
     * two tab listeners.
     */
    public String _status = "S";  //기본 S = 진행중 , "E" = 완료
    /**
     * Set to true once any loaded list contains the user's artist; nothing in this class sets it
     * back to false, so from then on the description stays hidden on every later load.
     */
    public boolean _isHiddenDesc = false;

    /**
     * Paging cursor sent as last_no; it is reset to 0 for a cleared load and updated only from a
     * response that has at least one row.
     */
    public int _last_no = 0;

    @SuppressLint("ValidFragment")
    public FrgEventFund() {
    }

    @Override
    public void setView() {
        setView(R.layout.frg_event_fund);
    }

    @Override
    public void init() {
        // The no-data view is handed to the list, which decides when to show it.
        _list.setNoData(_baseNoData);
        _list.setViewMaker(R.layout.row_event_fund, this);

        // Restores the favourite toggle from the saved preference before the first load, because
        // the response handler reads the button's selected state to decide whether to move rows.
        boolean checked = SPUtil.getInstance().readBoolean(getContext(), "spu.pn.sys", "SPU_K_CHECKED_FAVORITE_VOTE", false);
        _btnCheckFavorite.setSelected(checked);

        callApi_eventFund_get_list(true);
    }

    @Override
    public void findView() {
        _list = (GListView) findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);

        // The header is inflated separately and added to the list, so its views are looked up in
        // _header rather than in the fragment layout.
        _header = View.inflate(getContext(), R.layout.header_event_fund, null);
        _list.addHeaderView(_header);
        _txtDesc = _header.findViewById(R.id.txtDesc);
        _btnCheckFavorite = _header.findViewById(R.id.btnCheckFavorite);
        _txtSeqIng = _header.findViewById(R.id.txtSeqIng);
        _txtSeqDone = _header.findViewById(R.id.txtSeqDone);
        _base_header_tab = _header.findViewById(R.id.base_header_tab);
    }

    @Override
    public void configureListener() {
        _btnCheckFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button state is flipped first and then read back, so the saved value and the
                // reload both see the new state.
                _btnCheckFavorite.setSelected(!_btnCheckFavorite.isSelected());
                boolean check = _btnCheckFavorite.isSelected();
                SPUtil.getInstance().writeBoolean(getContext(), "spu.pn.sys", "SPU_K_CHECKED_FAVORITE_VOTE", check);

                JSONObject userInfo = SPUtil.getInstance().getUserInfo(getContext());
                int artist_no = JsonUtil.getInteger(userInfo, "artist_no");

                // With no artist set (artist_no below 1) only the alert is shown and the list is
                // not reloaded, but the new toggle state has already been saved.
                if (artist_no < 1) {
                    Alert alert = new Alert();
                    alert.showAlert(getContext(), "더보기 화면에서 최애 가수를 설정해주세요.");
                } else {
                    callApi_eventFund_get_list(true);
                }
            }
        });

        // Tab for running funds: selects "S", highlights this tab, clears the other one and
        // reloads from the first page.
        _txtSeqIng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _status = "S";

                _txtSeqIng.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                _txtSeqDone.setBackground(null);

                callApi_eventFund_get_list(true);
            }
        });
        // Tab for finished funds, the same steps as above with "E".
        _txtSeqDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _status = "E";

                _txtSeqIng.setBackground(null);
                _txtSeqDone.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));

                callApi_eventFund_get_list(true);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 이벤트 펀드 리스트를 불러온다.
     **/
    public final void callApi_eventFund_get_list(boolean isClear) {
        if (isClear) _last_no = 0;

        String userNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());
        String state = _status;   //S = 진행중 , "E" = 완료
        // A limit this large asks for effectively the whole list in one page.
        int limit = 99999;
        int last_no = _last_no;   //페이징 파라미터 값

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.eventFund_get_list(userNoEnc, state, limit, last_no);
        // The callback runs after the request returns, so the button state and _last_no are read
        // at that later point; isClear is captured from this call.
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int statusCode, String responseString, JSONObject response) {

                try {
                    JSONObject data = JsonUtil.getJSONObject(response, "data");
                    JSONArray list_data = JsonUtil.getJSONArray(data, "list_data");

                    // Rows are removed only when the response arrives, so the old list stays
                    // visible while the request is in flight.
                    if (isClear) _list.removeAll();
                    if (list_data.length() > 0) {
                        _last_no = JsonUtil.getInteger(data, "last_no");
                    }

                    // The tab bar shows only when the server sends is_view_header equal to "Y";
                    // any other value or a missing key hides it.
                    String is_view_header = JsonUtil.getString(data, "is_view_header");
                    _base_header_tab.setVisibility("Y".equals(is_view_header) ? View.VISIBLE : View.GONE);

                    /** 즐겨찾기 최애 가수 기능..
                     * 최애 가수의 펀드를 최상단 배치
                     **/
                    boolean checked = _btnCheckFavorite.isSelected();
                    JSONObject userInfo = SPUtil.getInstance().getUserInfo(getContext());

                    boolean hasArtist = false;
                    // The user's favourite artist from stored user info; 0 when absent, which
                    // skips the reorder below and leaves the description visible unless
                    // _isHiddenDesc is already set.
                    int artist_no = JsonUtil.getInteger(userInfo, "artist_no", 0);

                    if (artist_no > 0) {
                        ArrayList<JSONObject> temp = new ArrayList<>();

                        // Every row is copied into temp in order, and a row matching the favourite
                        // artist sets hasArtist.
                        for (int i = 0; i < list_data.length(); i++) {
                            JSONObject object = JsonUtil.getJSONObject(list_data, i);
                            int artistNo = JsonUtil.getInteger(object, "artist_no");
                            temp.add(object);

                            if (artist_no == artistNo) {
                                hasArtist = true;
                                _isHiddenDesc = true;
                            }

                            // With the toggle on, each matching row after index 0 is also inserted
                            // at the front, so it appears both at the top and in its original
                            // place; rows A(3), B(7), C(7) with favourite 7 become C, B, A, B, C,
                            // while a match at index 0 is already first and is not repeated.
                            if(checked && i > 0){
                                if(artist_no == artistNo){
                                    temp.add(0, object);
                                }
                            }
                        }

                        // The reordered temp replaces list_data so addItems receives the new
                        // order.
                        list_data = new JSONArray();
                        for(int i=0; i < temp.size(); i++){
                            list_data.put(i, temp.get(i));
                        }
                    }

                    // The description shows only when no row belongs to the favourite artist, and
                    // the flag check below can hide it even then.
                    _txtDesc.setVisibility(hasArtist ? View.GONE : View.VISIBLE);
                    if(_isHiddenDesc) _txtDesc.setVisibility(View.GONE);

                    // Rows are appended; when isClear is false they follow the rows already shown.
                    _list.addItems(list_data);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    //프로필 이미지, 가수 이름, 펀딩 제목, 펀딩 목표, 현재, 참여인원, 목표달성 비율
    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View cv, ViewGroup parent) {
        JSONObject item = adapter.getItem(position);

        LinearLayout baseLeft = cv.findViewById(R.id.baseLeft);
        CircleImageView imgProfile = cv.findViewById(R.id.imgProfile);
        TextView txtArtist = cv.findViewById(R.id.txtArtist);

        LinearLayout baseRight = cv.findViewById(R.id.baseRight);
        TextView txtTitle = cv.findViewById(R.id.txtTitle);
        TextView txtTarget = cv.findViewById(R.id.txtTarget);
        TextView txtPer = cv.findViewById(R.id.txtPer);
        TextView txtCurrent = cv.findViewById(R.id.txtCurrent);
        TextView txtMembers = cv.findViewById(R.id.txtMembers);
        View baseLine = cv.findViewById(R.id.baseLine);

        String artist_name = JsonUtil.getString(item, "artist_name");
        String subject = JsonUtil.getString(item, "subject");
        String artist_pic = JsonUtil.getStringUrl(item, "artist_pic");
        String img_url = JsonUtil.getStringUrl(item, "img_url");
        int event_fund_no = JsonUtil.getInteger(item, "no", 0);
        int artist_no = JsonUtil.getInteger(item, "artist_no", 0);
        int heart_goal = JsonUtil.getInteger(item, "heart_goal", 0);
        int heart_cur = JsonUtil.getInteger(item, "heart_cur", 0);
        int participant_cnt = JsonUtil.getInteger(item, "participant_cnt", 0);

        // Both counts are widened to double so the ratio is not truncated by integer division;
        // heart_cur 50 and heart_goal 200 give 25.0, which txtPer shows as 25.00%.
        double dHeart_goal = heart_goal * 1.0;
        double dHeart_cur = heart_cur * 1.0;
        double percent = 0.0;
        // With no hearts yet the percentage stays 0.0 and no division is done.
        if (dHeart_cur > 0) {
            percent = (dHeart_cur / dHeart_goal) * 100;
        }

        String state = JsonUtil.getString(item, "state");

        if (!FormatUtil.isNullorEmpty(artist_pic)) {
            Picasso.with(getContext()).load(artist_pic).fit().placeholder(R.drawable.img_noimg).into(imgProfile);
        }

        txtArtist.setText(artist_name);
        txtTitle.setText(subject);
        txtTarget.setText(String.format("하트 %s개 목표", FormatUtil.toPriceFormat(heart_goal)));
        txtPer.setText(String.format("%.2f", percent) + "%");
        txtCurrent.setText(String.format("현재 하트 %s개", FormatUtil.toPriceFormat(heart_cur)));
        txtMembers.setText(String.format("%s명 참여", FormatUtil.toPriceFormat(participant_cnt)));
        // The participant text is filled in, but the view is then hidden.
        txtMembers.setVisibility(View.GONE);

        // The listener captures this row's values, so each call to makeView binds the view to the
        // item it now shows.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished funds open the detail activity with the artist, title, image URL and
                // fund number as extras.
                if ("E".equals(state)) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AtvEventFundDetail.class);
                    intent.putExtra("EXTRAS_ARTIST_NO", artist_no);
                    intent.putExtra("EXTRAS_ARTIST_NAME", artist_name);
                    intent.putExtra("EXTRAS_TITLE", subject);
                    intent.putExtra("EXTRAS_URL", img_url);
                    intent.putExtra("EXTRAS_NO", event_fund_no);
                    startActivity(intent);
                } else if ("S".equals(state)) {
                    // Running funds open the AlertPop instead; a row with any other state does
                    // nothing on tap.
                    AlertPop alertPop = new AlertPop();
                    // Closing the pop reloads the list from the start so the updated heart totals
                    // show.
                    alertPop._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            callApi_eventFund_get_list(true);
                        }
                    };
                    alertPop.show(getContext(), event_fund_no, subject, heart_goal, heart_cur);
                }
            }
        });

        return cv;
    }

    @Override
    public void refresh() {
        // The list is cleared at once here, so the screen empties while the request runs; the
        // response handler clears it again before adding rows.
        try {
            if (_list != null) {
                _list.removeAll();
            }
            callApi_eventFund_get_list(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
