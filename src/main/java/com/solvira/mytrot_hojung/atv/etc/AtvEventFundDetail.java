/*
 * Shows the detail of one fund event: a header with an image, a participant-count line and a video
 * button, above a ranked list of participants and their hearts. getBundle takes the event number,
 * image URL and title from the launching Intent, and init uses them, so getBundle has to run
 * before init. init sets up the header and list, then requests the event by user and event number,
 * and the response fills the video URL, the count line and the list rows. makeView turns each
 * participant object into a row and highlights the row whose member_no matches the user's encoded
 * number stored in init.
 */
package com.solvira.mytrot_hojung.atv.etc;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SliderListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvEventFundDetail extends AtvBase implements GListView.IMakeView{
    public SliderListView _sliderList;
    public GListView _list = null;
    public View _baseNoData = null;


    /**
     * Inflated in findView and added to the list as a header, so the image, count line and video
     * button scroll together with the participant rows.
     */
    public View _header = null;
    public ImageView _img01 = null;
    public TextView _txtDesc = null;
    public Button _btnYoutube = null;

    /**
     * _url, _no and _title are filled from the Intent extras in getBundle; _no stays -1 when
     * EXTRAS_NO is absent and is sent to the server as it is.
     */
    public String _url = "";
    public int _no = -1;
    public String _title = "";

    @Override public void setView() { setView(R.layout.atv_alrim); }

    @Override
    public void findView(){
        _sliderList = findViewById(R.id.sliderList);
        _list = findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _header = inflater.inflate(R.layout.header_donate_detail, null);
        _txtDesc = _header.findViewById(R.id.txtDesc);
        _img01 = _header.findViewById(R.id.img01);
        _btnYoutube = _header.findViewById(R.id.btnYoutube);
        _list.addHeaderView(_header);
    }

    @Override
    public void configureListener() {
        _btnYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads _youtube_url at tap time, so it opens the URL from the latest response;
                // ACTION_VIEW lets the system pick an app that can open it.
                Uri uri = Uri.parse(_youtube_url);
                Intent it  = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(it);
            }
        });

    }

    @Override
    public boolean getBundle() {
        getIntent().getStringExtra("EXTRAS_ARTIST_NAME");
        getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
        _no = getIntent().getIntExtra("EXTRAS_NO", -1);
        _url = getIntent().getStringExtra("EXTRAS_URL");
        _title = getIntent().getStringExtra("EXTRAS_TITLE");

        return true;
    }

    @Override
    public void init(){
        _txtTopTitle.setText(_title);
        _baseTopBottom.setVisibility(View.GONE);
        // Hidden until the response brings a video_url, so a tap always has a URL to open.
        _btnYoutube.setVisibility(View.GONE);

        _list.setViewMaker(R.layout.row_point_rank, this);
        _list.setNoData(_baseNoData);

        // Stored for makeView, which compares each row's member_no against it to highlight the
        // user's own entry.
        _myUserNoEnc = SPUtil.getInstance().getUserNoEnc(this);

        // The rounded drawable gives the view an outline, and setClipToOutline then crops the
        // loaded image to that shape.
        _img01.setBackground(getDrawable(R.drawable._s_background_rounding));
        _img01.setClipToOutline(true);
        // With no URL the image view is removed from the header instead of showing the
        // placeholder.
        if (!FormatUtil.isNullorEmpty(_url)) {
            RequestCreator creator = Picasso.with(this).load(_url);
            creator.placeholder(R.drawable.img_noimg);
            creator.into(_img01, null);
            _img01.setVisibility(View.VISIBLE);
        } else {
            _img01.setVisibility(View.GONE);
        }

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.eventFund_get(SPUtil.getInstance().getUserNoEnc(this), _no);
        // The dialog is dismissed in both callbacks, so it does not stay on screen after a failed
        // request.
        final Dialog dialog = ProgressDialog.show(this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }
            @Override public void onResponse(int code, String message, JSONObject data) {
                ProgressDialog.dismiss(dialog);
                // A non-zero code is treated as a failure. The message is shown and the list
                // is left as it was.
                if(code != 0){
                    Alert alert = new Alert();
                    alert.showAlert(AtvEventFundDetail.this, message);
                    return;
                }
                JSONObject dataObject = JsonUtil.getJSONObject(data, "data");
                JSONArray list = JsonUtil.getJSONArray(dataObject, "participant_list");

                // The button's visibility follows this value, so a response without a video_url
                // hides the button again.
                _youtube_url = JsonUtil.getStringUrl(dataObject, "video_url");
                _btnYoutube.setVisibility((FormatUtil.isNullorEmpty(_youtube_url)) ? View.GONE : View.VISIBLE);

                // %d is filled with the number of participants and the b tag is rendered by
                // Html.fromHtml; with 3 entries the bold part reads 3명.
                String defaultDesc = "총 <b>%d명</b>의 팬분들이 참여해주셨습니다.";
                _list.removeAll();
                _txtDesc.setText(Html.fromHtml(String.format(defaultDesc, list.length())));
                // _last_no takes the no of the final participant; with an empty list it keeps its
                // earlier value, which is 0 at the start.
                if(list.length() > 0) {
                    JSONObject last = JsonUtil.getJSONObject(list, list.length() - 1);
                    _last_no = JsonUtil.getInteger(last, "no");
                }
                _list.addItems(list);
                // The no-data view is shown when the list holds no rows after the add.
                _list.setNoDataVisibility((_list.getCountAll() < 1));

            }
        });
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
        JSONObject o = adapter.getItem(position);

        TextView txtRank = v.findViewById(R.id.txtRank);
        TextView txtNick = v.findViewById(R.id.txtNick);
        TextView txtPoint = v.findViewById(R.id.txtPoint);

        String member_no = JsonUtil.getString(o, "member_no");
        int mem_no = JsonUtil.getInteger(o, "mem_no");
        String member_nick = JsonUtil.getString(o, "member_nick").trim();

        String _result = "";
        // A blank nickname falls back to 팬 followed by mem_no, so mem_no 42 gives 팬42.
        if(FormatUtil.isNullorEmpty(member_nick)){
            _result = "팬" + mem_no;
        } else {
            // Escaped, since the name is shown through Html.fromHtml below.
            _result = Html.escapeHtml(member_nick);
        }
        // The current user's row is wrapped in orange bold markup, using the value saved in init.
        if(member_no.equals(_myUserNoEnc)){
            _result = "<font color='#ff9900'><b>" + _result + "</b></font>";
        }
        // Rank is the zero-based position plus one, so the first row shows 1, and ranks follow the
        // order the server sent.
        txtRank.setText(String.valueOf((position+1)));
        txtNick.setText(Html.fromHtml(_result));

        // A heart value of 150, for example, is shown as 150 하트.
        int heart = JsonUtil.getInteger(o, "heart");
        StringBuilder sb = new StringBuilder();
        sb.append(heart);
        sb.append(" 하트");
        txtPoint.setText(sb.toString());

        return v;
    }

    public int _last_no = 0;
    public String _myUserNoEnc = "";
    public String _youtube_url = "";
}
