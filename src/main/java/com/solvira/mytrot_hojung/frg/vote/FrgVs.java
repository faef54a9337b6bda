/*
 * Lists head-to-head matchups from the vs_listing endpoint in a GListView whose header holds four
 * sort tabs. Each tab sets _sort, highlights itself and reloads from the start, and onResume and
 * refresh also reload, so the list is fetched again every time the fragment resumes.
 * callApi_vs_listing lets only one request run at a time through _isLoading, shows a progress
 * dialog while it runs, and replaces or appends rows with the response. makeView fills each row
 * from the first two entries of the item's "item" array and opens AtvVsInfo with the board number
 * on tap.
 */
package com.solvira.mytrot_hojung.frg.vote;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.star.AtvVsInfo;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Fragment that is also the row factory for its list; findView wires the header and row layout,
 * and the tab listeners depend on those views.
 */
@SuppressLint("ValidFragment")
public class FrgVs extends FrgBase implements GListView.IMakeView {

    public View _header = null;
    public TextView _txtSeq1 = null;
    public TextView _txtSeq2 = null;
    public TextView _txtSeq3 = null;
    public TextView _txtSeq4 = null;
    public GListView _list = null;

    /**
     * Guards against overlapping requests; it is set before the request is queued and cleared in
     * both callbacks.
     */
    public boolean _isLoading = false;
    /**
     * Paging cursor, -1 for the first page; every response overwrites it with the server's
     * last_no.
     */
    public int _last_no = -1;

    /**
     * Sort key sent to the server; the four tabs assign "", "vs_pick_cnt", "comment" and
     * "read_cnt" in that order.
     */
    public String _sort = ""; //"", vs_pick_cnt, comment, read_cnt

    @SuppressLint("ValidFragment")
    public FrgVs() {
    }


    @Override
    public void setView() {
        setView(R.layout.frg_vs);
    }

    @Override
    public void findView() {
        _list = (GListView) findViewById(R.id.list);
        _header = View.inflate(getContext(), R.layout.header_vs, null);
        _list.addHeaderView(_header);
        _txtSeq1 = _header.findViewById(R.id.txtSeq1);
        _txtSeq2 = _header.findViewById(R.id.txtSeq2);
        _txtSeq3 = _header.findViewById(R.id.txtSeq3);
        _txtSeq4 = _header.findViewById(R.id.txtSeq4);

        _list.setViewMaker(R.layout.row_vs, this);
    }

    @Override
    public void configureListener() {

        // Default-order tab; each tab listener clears all four backgrounds and then highlights the
        // one tab whose key equals _sort, so exactly one tab stays highlighted.
        _txtSeq1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _sort = "";

                _txtSeq1.setBackground(null);
                _txtSeq2.setBackground(null);
                _txtSeq3.setBackground(null);
                _txtSeq4.setBackground(null);

                if( _sort.equals("")) _txtSeq1.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("vs_pick_cnt")) _txtSeq2.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("comment")) _txtSeq3.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("read_cnt")) _txtSeq4.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));

                callApi_vs_listing(true);
            }
        });
        // Tab that sorts by pick count.
        _txtSeq2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _sort = "vs_pick_cnt";

                _txtSeq1.setBackground(null);
                _txtSeq2.setBackground(null);
                _txtSeq3.setBackground(null);
                _txtSeq4.setBackground(null);

                if( _sort.equals("")) _txtSeq1.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("vs_pick_cnt")) _txtSeq2.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("comment")) _txtSeq3.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("read_cnt")) _txtSeq4.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));

                callApi_vs_listing(true);
            }
        });
        // Tab that sorts by comment count.
        _txtSeq3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _sort = "comment";

                _txtSeq1.setBackground(null);
                _txtSeq2.setBackground(null);
                _txtSeq3.setBackground(null);
                _txtSeq4.setBackground(null);

                if( _sort.equals("")) _txtSeq1.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("vs_pick_cnt")) _txtSeq2.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("comment")) _txtSeq3.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("read_cnt")) _txtSeq4.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));

                callApi_vs_listing(true);
            }
        });
        // Tab that sorts by read count.
        _txtSeq4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _sort = "read_cnt";

                _txtSeq1.setBackground(null);
                _txtSeq2.setBackground(null);
                _txtSeq3.setBackground(null);
                _txtSeq4.setBackground(null);

                if( _sort.equals("")) _txtSeq1.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("vs_pick_cnt")) _txtSeq2.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("comment")) _txtSeq3.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));
                else if(_sort.equals("read_cnt")) _txtSeq4.setBackground(getContext().getDrawable(R.drawable.bg_typebox_ent));

                callApi_vs_listing(true);
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in init fetches the list from the first page on every resume,
        // including the return from AtvVsInfo.
        callApi_vs_listing(true);
    }

    /**
     * 최애가수 vs 최애가수를 불러온다.
     **/
    public final void callApi_vs_listing(boolean isClear) {
        // A call made while another is pending is dropped; a tab tapped during that time still
        // changes _sort and its highlight but sends no new request.
        if (_isLoading) return;
        _isLoading = true;

        // A cleared load restarts from cursor -1.
        if (isClear) _last_no = -1;

        String userNoEnc = SPUtil.getInstance().getUserNoEnc(getContext());
        // A limit this large asks for effectively the whole list in one page.
        int limit = 99999;
        int last_no = _last_no;
        String sort = _sort;

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiInterface.vs_listing(userNoEnc, limit, last_no, sort);
        // The progress dialog is dismissed in both callbacks, the same places where the loading
        // flag is cleared.
        final Dialog dialog = ProgressDialog.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onResponse(int statusCode, String responseString, JSONObject response) {

                try {
                    // The flag and the dialog are released before any parsing, so an exception
                    // later in this block does not leave later requests blocked.
                    _isLoading = false;
                    ProgressDialog.dismiss(dialog);

                    JSONObject data = JsonUtil.getJSONObject(response, "data");
                    JSONArray list_data = JsonUtil.getJSONArray(data, "list_data");

                    // Old rows are removed only when the response arrives, so they stay visible
                    // during the request.
                    if (isClear && _list != null)
                        _list.removeAll();

                    // The cursor is taken from every response, even one with no rows.
                    _last_no = JsonUtil.getInteger(data, "last_no");
                    _list.addItems(list_data);
                    // The no-data view shows when the list holds no rows after the append.
                    _list.setNoDataVisibility(_list.getCountAll() < 1);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure only the flag and the dialog are reset; the list keeps its current
                // rows.
                _isLoading = false;
                ProgressDialog.dismiss(dialog);
            }
        });
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View cv, ViewGroup parent) {
        JSONObject item = adapter.getItem(position);

        // Captured for the click listener below, which sends it as the board number.
        final int no = JsonUtil.getInteger(item, "no");
        TextView txtTitle = cv.findViewById(R.id.txtTitle);
        ImageView imgYoutubeA = cv.findViewById(R.id.imgYoutubeA);
        ImageView imgYoutubeB = cv.findViewById(R.id.imgYoutubeB);
        TextView txtDesc01 = cv.findViewById(R.id.txtDesc01);
        TextView txtDesc02 = cv.findViewById(R.id.txtDesc02);

        txtTitle.setText(JsonUtil.getString(item, "title"));

        // Entries 0 and 1 of the item array are the two sides of the matchup, feeding imgYoutubeA
        // and imgYoutubeB respectively.
        JSONArray item_array = JsonUtil.getJSONArray(item, "item");
        JSONObject item0 = JsonUtil.getJSONObject(item_array, 0);
        JSONObject item1 = JsonUtil.getJSONObject(item_array, 1);

        String img01_0 = JsonUtil.getStringUrl(item0, "img01");
        String img01_1 = JsonUtil.getStringUrl(item1, "img01");

        int vs_pick_cnt = JsonUtil.getInteger(item, "vs_pick_cnt");
        int comment_cnt = JsonUtil.getInteger(item, "comment_cnt");
        int read_cnt = JsonUtil.getInteger(item, "read_cnt");
        String reg_dttm = JsonUtil.getString(item, "reg_dttm");

        // All three counts are passed through the same number formatter before being joined into
        // one line.
        txtDesc01.setText(String.format("투표 %s명 | 댓글 %s | 조회수 %s", FormatUtil.toPriceFormat(vs_pick_cnt), FormatUtil.toPriceFormat(comment_cnt), FormatUtil.toPriceFormat(read_cnt)));
        txtDesc02.setText(FormatUtil.getReplyDateFormat(reg_dttm));

        // When a side has no image URL, the placeholder drawable is loaded explicitly, replacing
        // whatever image the view already held.
        if (!FormatUtil.isNullorEmpty(img01_0)) {
            Picasso.with(getContext()).load(img01_0).fit().placeholder(R.drawable.img_noimg).into(imgYoutubeA);
        } else {
            Picasso.with(getContext()).load(R.drawable.img_noimg).fit().into(imgYoutubeA);
        }

        if (!FormatUtil.isNullorEmpty(img01_1)) {
            Picasso.with(getContext()).load(img01_1).fit().placeholder(R.drawable.img_noimg).into(imgYoutubeB);
        } else {
            Picasso.with(getContext()).load(R.drawable.img_noimg).fit().into(imgYoutubeB);
        }

        // Each row gets a listener bound to its own board number.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), AtvVsInfo.class);
                intent.putExtra("EXTRAS_BOARD_NO", no);
                startActivity(intent);
            }
        });

        return cv;
    }

    @Override
    public void refresh() {
        try {
            // Refresh reloads from the first page; if a load is already running, the call returns
            // without sending a request.
            callApi_vs_listing(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
