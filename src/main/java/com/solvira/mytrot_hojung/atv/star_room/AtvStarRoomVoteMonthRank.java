/*
 * Shows a ranking of artists by vote total for one month or one week, with header tabs that filter
 * the ranking by gender and a header label that opens a period picker. getBundle sets the artist
 * to highlight and the period type, and init sets the starting month before calling
 * setDatabinding. setDatabinding sends the request, and the response stores the full ranking in
 * _rank_list and the list of valid periods. It then renumbers the rows within the selected gender
 * and fills the list. The gender tabs filter _rank_list locally without a new request, while a
 * period picked in the picker triggers setDatabinding again. makeView draws each row from the
 * ranked JSON objects.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * GListView calls makeView for every row it inflates from row_vote, passing the JSON object that
 * addItems supplied for that position.
 */
public class AtvStarRoomVoteMonthRank extends AtvBase implements GListView.IMakeView {

    public View _baseNoData;
    public TextView _txtNoData;

    public GListView _list = null;
    public View _header = null;

    public TextView _txtFilter = null;
    public TextView _txtSeqAll = null;
    public TextView _txtSeqM = null;
    public TextView _txtSeqF = null;

    /**
     * _artist_no comes from the intent and marks the row to highlight, with -1 when absent;
     * _last_no is never changed here, so every request sends -1.
     */
    public int _artist_no = -1;
    public int _last_no = -1;

    /**
     * Only "month" selects the monthly path, and any other value takes the weekly path. _gender is
     * "" for all, "F" or "M"; _ym is year and two-digit month; _ymd stays empty until a weekly
     * response supplies one.
     */
    public String _term= "month";
    public String _gender = "";
    public String _ym ="202201";
    public String _ymd ="";

    /**
     * _items holds the picker labels in the same order as the period list they came from, so a
     * picked index maps straight back to that list.
     */
    public String[] _items = null;
    /**
     * _rank_list is the whole ranking from the latest response; its "rank" fields are rewritten in
     * place by every gender filter.
     */
    public  JSONArray _rank_list = null;

    /**
     * Each response refreshes only the list matching _term, so the other one stays null for the
     * life of the screen.
     */
    public JSONArray _ym_list= null;
    public JSONArray _ymd_list= null;

    @Override
    public void findView() {
        _list = (GListView) findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);
        _txtNoData = (TextView) findViewById(R.id.txtNoData);

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tabs and the filter label live in this header, so it must be inflated and attached
        // before their views are looked up below.
        _header = vi.inflate(R.layout.header_starroom_vote_rank, null);
        _list.addHeaderView(_header);

        _txtFilter = (TextView) _header.findViewById(R.id.txtFilter);
        _txtSeqAll = (TextView) _header.findViewById(R.id.txtSeqAll);
        _txtSeqF = (TextView) _header.findViewById(R.id.txtSeqF);
        _txtSeqM = (TextView) _header.findViewById(R.id.txtSeqM);

        _list.setViewMaker(R.layout.row_vote, AtvStarRoomVoteMonthRank.this);
    }

    @Override
    public boolean getBundle() {
        // A missing or empty EXTRAS_TYPE falls back to the monthly ranking.
        _artist_no = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
        _term = getIntent().getStringExtra("EXTRAS_TYPE");

        if(FormatUtil.isNullorEmpty(_term)){
            _term ="month";
        }

        return true;
    }

    @Override
    public void init() {
        _txtTopTitle.setText("월별 투표 랭킹");

        // Calendar months are zero-based, hence the +1, and "00" pads to two digits: March 2024
        // gives "2024" + "03" = "202403".
        DecimalFormat df = new DecimalFormat("00");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, 0);
        String year = Integer.toString(cal.get(Calendar.YEAR));
        String month = df.format(cal.get(Calendar.MONTH)+1);

        _ym = year + month;
        _ymd = "";

        // For weeks both period fields are sent empty; the first response then supplies a default
        // _ymd from valid_ymd.
        if(_term.equals("week")){
            _txtTopTitle.setText("주별 투표 랭킹");

            _ym ="";
            _ymd ="";
        }

        _baseTopBottom.setVisibility(View.GONE);
        _txtFilter.setVisibility(View.VISIBLE);

        // setDatabinding calls setFilter, which needs _txtFilter, so findView must have run before
        // this point.
        setDatabinding();
    }


    @Override
    public void setView() {
        // The atv_alrim layout must contain the list, baseNoData and txtNoData ids that findView
        // looks up.
        setView(R.layout.atv_alrim);
    }

    @Override
    public void configureListener() {

        // The "all" tab clears the gender. The branch test below then always reaches the last
        // case, so only the "all" tab gets the highlight.
        _txtSeqAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _gender ="";
                _txtSeqAll.setBackground(null);
                _txtSeqF.setBackground(null);
                _txtSeqM.setBackground(null);
                if(_gender.equals("F")){
                    _txtSeqF.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }else if(_gender.equals("M")){
                    _txtSeqM.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }else{
                    _txtSeqAll.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }

                // Before any ranking has loaded there is nothing to filter; the response applies
                // the chosen tab when it comes.
                if (_rank_list == null) return;
                JSONObject artist;
                int rank =0;
                JSONArray arr = new JSONArray();
                // Ranks are renumbered from 1 among the kept rows. For [A(F), B(M), C(F)] and
                // gender F, A becomes 1 and C becomes 2. With no gender set, every row is kept and
                // numbered 1..n, which restores the overall order.
                for(int i=0; i <_rank_list.length(); i++){
                    artist = JsonUtil.getJSONObject(_rank_list, i);
                    String gender =  JsonUtil.getString(artist, "artist_gender");
                    if(FormatUtil.isNullorEmpty(_gender) || _gender.equals(gender)) {
                        rank++;
                        JsonUtil.puts(artist, "rank", rank);
                        arr.put(artist);
                    }
                }

                // The old rows are cleared first so that the filtered set replaces them and is not
                // appended after them.
                _list.removeAll();
                _list.addItems(arr);
            }
        });

        // Same filtering as the "all" tab, keeping only rows whose artist_gender is exactly "F";
        // rows with a missing or different value drop out.
        _txtSeqF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _gender ="F";
                _txtSeqAll.setBackground(null);
                _txtSeqF.setBackground(null);
                _txtSeqM.setBackground(null);

                if(_gender.equals("F")){
                    _txtSeqF.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }else if(_gender.equals("M")){
                    _txtSeqM.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }else{
                    _txtSeqAll.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }

                if (_rank_list == null) return;
                JSONObject artist;
                int rank =0;
                JSONArray arr = new JSONArray();
                for(int i=0; i <_rank_list.length(); i++){
                    artist = JsonUtil.getJSONObject(_rank_list, i);
                    String gender =  JsonUtil.getString(artist, "artist_gender");
                    if(FormatUtil.isNullorEmpty(_gender) || _gender.equals(gender)) {
                        rank++;
                        JsonUtil.puts(artist, "rank", rank);
                        arr.put(artist);
                    }
                }

                _list.removeAll();
                _list.addItems(arr);
            }
        });

        // Same as the "F" tab but keeps only rows whose artist_gender is "M".
        _txtSeqM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _gender ="M";
                _txtSeqAll.setBackground(null);
                _txtSeqF.setBackground(null);
                _txtSeqM.setBackground(null);
                if(_gender.equals("F")){
                    _txtSeqF.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }else if(_gender.equals("M")){
                    _txtSeqM.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }else{
                    _txtSeqAll.setBackground(getDrawable(R.drawable.bg_typebox_ent));
                }

                if (_rank_list == null) return;
                JSONObject artist;
                int rank =0;
                JSONArray arr = new JSONArray();
                for(int i=0; i <_rank_list.length(); i++){
                    artist = JsonUtil.getJSONObject(_rank_list, i);
                    String gender =  JsonUtil.getString(artist, "artist_gender");
                    if(FormatUtil.isNullorEmpty(_gender) || _gender.equals(gender)) {
                        rank++;
                        JsonUtil.puts(artist, "rank", rank);
                        arr.put(artist);
                    }
                }

                _list.removeAll();
                _list.addItems(arr);
            }
        });

        // Opens a single-choice picker of the periods the last response reported as valid. Which
        // list is used depends on _term.
        _txtFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ym = "";

                if (_term.equals("month")) {
                    // Before the first response (or after a failed one) there are no periods to
                    // pick, and the tap does nothing.
                    if (_ym_list == null) return;
                    _items = new String[_ym_list.length()];

                    for (int i = 0; i < _ym_list.length(); i++) {
                        JSONObject vote = JsonUtil.getJSONObject(_ym_list, i);

                        ym = JsonUtil.getString(vote, "ym");
                        // Each "ym" must be at least six characters for these substrings. For
                        // example, "202403" is shown as "2024년 03월".
                        _items[i] = ym.substring(0,4)+"년 "+ym.substring(4,6)+"월";
                    }

                    Alert alert = new Alert();
                    alert._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            // which is the position in _items, which is also the position in
                            // _ym_list; a negative which means the picker was cancelled.
                            if (which < 0) return;
                            // Only _ym changes here, and the reload asks for the chosen month with
                            // the current gender still applied.
                            JSONObject ym = JsonUtil.getJSONObject(_ym_list, which);
                            _ym = JsonUtil.getString(ym, "ym");

                            setDatabinding();
                        }
                    };
                    alert.showSeletItem(AtvStarRoomVoteMonthRank.this, _items);

                }
                else{
                    // Weekly periods are shown by their server-provided "text" label rather than
                    // being formatted here.
                    if (_ymd_list == null) return;
                    _items = new String[_ymd_list.length()];

                    for(int i=0; i<_ymd_list.length(); i++){
                        JSONObject vote = JsonUtil.getJSONObject(_ymd_list, i);

                        String text = JsonUtil.getString(vote, "text");
                        _items[i] = text;
                    }

                    Alert alert = new Alert();
                    alert._closeListener = new InterfaceSet.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int which) {
                            if (which < 0) return;
                            JSONObject ymd = JsonUtil.getJSONObject(_ymd_list, which);
                            // After the reload, setFilter finds this ymd in _ymd_list and shows
                            // its text on the label.
                            _ymd = JsonUtil.getString(ymd, "ymd");

                            setDatabinding();
                        }
                    };
                    alert.showSeletItem(AtvStarRoomVoteMonthRank.this, _items);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View view, ViewGroup parent) {
        // The adapter item is one ranked object from the array last passed to addItems. Its "rank"
        // field was written by the latest filter pass.
        JSONObject item = adapter.getItem(position);

        CircleImageView imgProfile = (CircleImageView) view.findViewById(R.id.imgProfile);
        TextView txtArtist = (TextView) view.findViewById(R.id.txtArtist);
        TextView txtVoteCount = (TextView) view.findViewById(R.id.txtVoteCount);
        View baseMyCount = view.findViewById(R.id.baseMyCount);
        View adViewBody = view.findViewById(R.id.adViewBody);

        String name = JsonUtil.getString(item,"artist_name");
        String profile = JsonUtil.getStringUrl(item,"pic");
        // Missing numbers fall back to 0, so a row without artist_no never matches a real
        // _artist_no unless that is 0.
        int artist_no = JsonUtil.getInteger(item,"artist_no", 0);
        int vote_total = JsonUtil.getInteger(item,"total_vote_sum", 0);
        int rank = JsonUtil.getInteger(item,"rank", 0);

        // The personal count and the ad area are hidden on every row of this screen.
        baseMyCount.setVisibility(View.GONE);

        // For example, rank 3 and name "X" give "3. X", which is then wrapped in orange bold
        // markup when it is this room's artist.
        String artist =rank +". "+ name;

        // highlight the artist this room belongs to
        if(artist_no == _artist_no ){
            artist = "<font color='#ff9900'><b>"+artist+"</b></font>";
        }

        txtArtist.setText(Html.fromHtml(artist));
        txtVoteCount.setText(FormatUtil.toPriceFormat(vote_total));

        // The avatar is requested only when pic holds a URL. img_noimg shows while it loads, and
        // in place of a reused row's earlier avatar when there is none.
        if(!FormatUtil.isNullorEmpty(profile)) {
            Picasso
                    .with(this)
                    .load(profile)
                    .fit()
                    .placeholder(R.drawable.img_noimg)
                    .into(imgProfile);
        } else {
            Picasso.with(this).cancelRequest(imgProfile);
            imgProfile.setImageResource(R.drawable.img_noimg);
        }

        adViewBody.setVisibility(View.GONE);

        return view;
    }

    /**
     * Shows the requested period on the label right away and empties the list while the request is
     * in flight; the response fills the list again.
     */
    public final void setDatabinding(){

        setFilter();

        _list.removeAll();

        Call<JsonObject> call =
            APIClient
                    .getClient()
                    .create(APIInterface.class)
                    .vote_ranking_get_artist(SPUtil.getInstance().getUserNoEnc(this),"USE", 99999, _last_no, _term, _ym, _ymd);

            call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }

                @Override
                public void onResponse(int error, String errorMsg, JSONObject response) {
                    // Any exception while parsing is only printed, leaving the list empty or in
                    // whatever state it reached.
                    try{
                                JSONObject data = JsonUtil.getJSONObject(response, "data");
                                _rank_list = JsonUtil.getJSONArray(data, "list");

                                // The overall position i+1 is written first; the gender pass below
                                // overwrites it and matches it only when no gender is selected.
                                for(int i=0; i<_rank_list.length(); i++){
                                    JSONObject m = JsonUtil.getJSONObject(_rank_list, i);
                                    int rank = i+1;

                                    JsonUtil.puts(m, "rank", rank);
                                }

                                // Only the period list for the current term is replaced; the
                                // picker reads from it on the next tap.
                                if(_term.equals("month")){
                                    _ym_list = JsonUtil.getJSONArray(data, "valid_ym");
                                }else{
                                    _ymd_list = JsonUtil.getJSONArray(data, "valid_ymd");
                                }

                                // re-rank within the selected gender
                                JSONObject artist;
                                int rank =0;
                                JSONArray arr = new JSONArray();
                                for(int i=0; i <_rank_list.length(); i++){
                                    artist = JsonUtil.getJSONObject(_rank_list, i);
                                    String gender =  JsonUtil.getString(artist, "artist_gender");
                                    if(FormatUtil.isNullorEmpty(_gender) || _gender.equals(gender)) {
                                        rank++;
                                        JsonUtil.puts(artist, "rank", rank);
                                        arr.put(artist);
                                    }
                                }

                                _list.removeAll();
                                _list.addItems(arr);

                                // On the first weekly load _ymd is still empty, so the first valid
                                // week is adopted as the selection and shown on the label. The
                                // rows already shown are those returned for the empty request, and
                                // no second request is made.
                                if(FormatUtil.isNullorEmpty(_ymd) && _ymd_list !=null && _ymd_list.length()>0){
                                    JSONObject m = JsonUtil.getJSONObject(_ymd_list, 0);
                                    _ymd = JsonUtil.getString(m, "ymd");

                                    setFilter();
                                }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
    }

    /**
     * The monthly label needs _ym to hold at least six characters. The weekly label is set only
     * when an entry's ymd equals _ymd; otherwise, or while _ymd_list is null, the label keeps its
     * previous text.
     */
    public final void setFilter(){
        if (_term.equals("month")) {
            _txtFilter.setText(_ym.substring(0,4)+"년 "+_ym.substring(4,6)+"월");
        }
        else{
            if (_ymd_list != null) {
                for (int i = 0; i < _ymd_list.length(); i++) {
                    JSONObject vote = JsonUtil.getJSONObject(_ymd_list, i);
                    String ymd = JsonUtil.getString(vote, "ymd");
                    if (_ymd.equals(ymd)) {
                        String text = JsonUtil.getString(vote, "text");
                        _txtFilter.setText(text);
                        break;
                    }
                }
            }
        }
    }
}
