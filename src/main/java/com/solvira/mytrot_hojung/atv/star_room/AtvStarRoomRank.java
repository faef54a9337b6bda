/*
 * Shows one ranking list for an artist, chosen by the EXTRAS_TYPE extra as one of six activity
 * types. The type sets the screen title, the server ssid and, for board types, a category in init.
 * It also decides which sum field and unit makeView shows per row. init sends a single request
 * that fills the list, stamps the header with the first row's time and shows the current user's
 * own rank. makeView highlights the user's row by comparing member_no with the stored encrypted
 * user number.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SliderListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarRoomRank extends AtvBase implements GListView.IMakeView {

    /**
     * Expected values of EXTRAS_TYPE. Both init and makeView branch on _type by comparing against
     * these strings.
     */
    public  static String   TYPE_CHEERUP   = "cheerup";
    public  static String   TYPE_GALLERY   = "gallery";
    public  static String   TYPE_STARROOM  = "starroom";
    public  static String   TYPE_VOTE      = "vote";
    public  static String   TYPE_DONATE    = "donate";
    public  static String   TYPE_VOD       = "vod";

    public int      _artist_no          = -1;
    public String   _artist_board_id    = "";

    public String   _type = "";
    public String   _myUserNoEnc = "";
    public String   _myNick = "";
    /**
     * Stays empty except for cheerup ("1") and gallery ("2"), which share the board ranking ssid.
     */
    public String   _category = "";
    /**
     * Used as is when _type matches no constant, leaving the starroom ranking as the fallback
     * request.
     */
    public String   _ssid = "starroom.ranking_get_all";

    public View            _header         = null;
    public GListView _list           = null;
    public SliderListView _sliderList;
    public View    _baseNoData     = null;
    public TextView    _txtNoData      = null;
    public TextView    _txtUpdateDate  = null;
    public TextView    _txtMyRank      = null;

    @Override
    public void configureListener() {

    }

    @Override
    public void findView() {
        _sliderList         = findViewById(R.id.sliderList);
        _list               = findViewById(R.id.list);
        _baseNoData         = findViewById(R.id.baseNoData);
        _txtNoData          = findViewById(R.id.txtNoData);

        // 헤더
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        _header = inflater.inflate(R.layout.header_rank, null);

        _list.addHeaderView(_header);

        _txtUpdateDate      = _header.findViewById(R.id.txtUpdateDate);
        _txtMyRank          = _header.findViewById(R.id.txtMyRank);

        // 슬라이더 차이
        View view = findViewById(R.id.baseHeader);
        view.setVisibility(View.GONE);
    }

    @Override
    public boolean getBundle() {
        _artist_no          = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
        _artist_board_id    = getIntent().getStringExtra("EXTRAS_ARTIST_BOARD_ID");
        _type               = getIntent().getStringExtra("EXTRAS_TYPE");

        return true;
    }

    @Override
    public void init() {
        if(_type.equals(TYPE_CHEERUP)){
            _txtTopTitle.setText("응원글 작성 랭킹");
            _ssid = "board.ranking_get_all";
            _category = "1";
        }else
        if(_type.equals(TYPE_GALLERY)){
            _txtTopTitle.setText("갤러리 작성 랭킹");
            _ssid = "board.ranking_get_all";
            _category = "2";
        }
        else
        if(_type.equals(TYPE_STARROOM)){
            _txtTopTitle.setText("별방 작성 랭킹");
            _ssid = "starroom.ranking_get_all";
        }
        else
        if(_type.equals(TYPE_VOTE)){
            _txtTopTitle.setText("투표 랭킹");
            _ssid = "vote.ranking_get_all";
        }
        else
        if(_type.equals(TYPE_DONATE)){
            _txtTopTitle.setText("기부 랭킹");
            _ssid = "donate.ranking_get_all";
        }
        else
        if(_type.equals(TYPE_VOD)){
            _txtTopTitle.setText("영상 재생 랭킹");
            _ssid = "artistVod.ranking_get_all";
        }

        _baseTopBottom.setVisibility(View.GONE);
        _list.setViewMaker(R.layout.row_point_rank, this);
        _list.setNoData(_baseNoData);
        _txtNoData.setText("등록된 랭킹 정보가 없습니다.");

        // 내 정보
        JSONObject jobjUserInfo = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
        // Kept so makeView can spot the user's own row. The nick from stored user info is trimmed
        // and shown in the header rank line.
        _myUserNoEnc = SPUtil.getInstance().getUserNoEnc(this);
        _myNick = JsonUtil.getString(jobjUserInfo, "nick").trim();

        // 서버에서 데이터 받는거
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.starroom_rank_type( _ssid, SPUtil.getInstance().getUserNoEnc(this),_category, "month", "USE", 99999, _artist_no, _artist_board_id);
        final Dialog dialog = ProgressDialog.show(this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }
            @Override
            public void onResponse(int resultCode, String resultMsg, JSONObject jobj) {
                ProgressDialog.dismiss(dialog);
                JSONObject data = JsonUtil.getJSONObject(jobj, "data");
                JSONObject myRanking = JsonUtil.getJSONObject(data, "my_ranking");
                JSONArray list = JsonUtil.getJSONArray(data, "list");


                // Rows are added as returned. The update time comes from the first row's reg_dttm,
                // so with an empty list the header date is left unchanged.
                int length = list.length();
                _list.addItems(list);

                if(length > 0){

                    JSONObject jobjListFirst = JsonUtil.getJSONObject(list, 0);
                    String date = FormatUtil.convertDateAmPm(JsonUtil.getString(jobjListFirst, "reg_dttm"), "yyyy-MM-dd a hh:mm");
                    String desc = "최근 업데이트 : " + date;
                    _txtUpdateDate.setText(desc);
                }
                // A missing rank defaults to 0. Only a positive rank is shown: rank 3 renders the
                // nick followed by a bold red "3위". Otherwise a red "no rank" message follows the
                // nick.
                int rank = JsonUtil.getInteger(myRanking, "rank",0);
                if( rank > 0){
                    String html = _myNick + " <font color='red'><b>" + rank + "위" + "</b></font>";

                    _txtMyRank.setText(Html.fromHtml(html));
                }else{
                    String html = _myNick + " <font color='red'>등록된 순위가 없습니다.</font>";
                    _txtMyRank.setText(Html.fromHtml(html));
                }
            }
        });
    }


    @Override
    public void setView() {
        setView(R.layout.atv_alrim);
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        JSONObject rowData = adapter.getItem(position);


        TextView txtRank = convertView.findViewById(R.id.txtRank);
        TextView txtNick  = convertView.findViewById(R.id.txtNick);
        TextView txtPoint   = convertView.findViewById(R.id.txtPoint);



        String memberNo = JsonUtil.getString(rowData, "member_no");
        String nick = JsonUtil.getString(rowData, "nick").trim();
        String lv = JsonUtil.getString(rowData, "lv");

        nick = nick + " Lv." + lv;

        if( memberNo.equals(_myUserNoEnc)){
            nick  = "<font color='#ff9900'><b>" + nick + "</b></font>";
        }

        txtRank.setText(JsonUtil.getString(rowData, "rank"));
        txtNick.setText(Html.fromHtml(nick));

        // Each type reads its own sum field and unit. Count types use 회, vote uses 장 and donate
        // uses P, so a vote sum of 12 shows "12장".
        if(_type.equals(TYPE_CHEERUP)){
            int sum = JsonUtil.getInteger(rowData, "cheerup_sum");
            String desc = "" + sum + "회";
            txtPoint.setText(desc);
        }else
        if(_type.equals(TYPE_GALLERY)){
            int sum = JsonUtil.getInteger(rowData, "gallery_sum");
            String desc = "" + sum + "회";
            txtPoint.setText(desc);
        }else
        if(_type.equals(TYPE_STARROOM)){
            int sum = JsonUtil.getInteger(rowData, "starroom_sum");
            String desc = "" + sum + "회";
            txtPoint.setText(desc);
        }else
        if(_type.equals(TYPE_VOTE)){
            int sum = JsonUtil.getInteger(rowData, "vote_sum");
            String desc = "" + sum + "장";
            txtPoint.setText(desc);
        }else
            if(_type.equals(TYPE_DONATE)){
            int sum = JsonUtil.getInteger(rowData, "donate_sum");
            String desc = "" + sum + "P";
            txtPoint.setText(desc);
        }else
            if(_type.equals(TYPE_VOD)){
            int sum = JsonUtil.getInteger(rowData, "vod_sum");
            String desc = "" + sum + "회";
            txtPoint.setText(desc);
        }

        return convertView;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
