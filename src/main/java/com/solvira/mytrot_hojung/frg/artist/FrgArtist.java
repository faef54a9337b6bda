/*
 * Loads a paged list of artists from the artist_vote_listing API and shows each one as a row with
 * a picture, a name and three video counts. The _last_no cursor starts at -1 and is replaced by
 * the server's last_no after each non-empty page. A request is sent on every resume and whenever a
 * scroll callback finds the list at its bottom, each appending rows, while refresh clears the list
 * and restarts from -1. Tapping a row opens AtvArtistVod for that artist.
 */
package com.solvira.mytrot_hojung.frg.artist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.artist.AtvArtistVod;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint({"ValidFragment"})
public class FrgArtist extends FrgBase implements GListView.IMakeView {
    // Paging cursor sent with each request: -1 asks for the first page, and after that it holds
    // the last_no of the latest non-empty page.
    public int _last_no = -1;
    public GListView _list = null;
    public View _header = null;

    public FrgArtist() {
    }

    public final void callApi_artist_vote_listing(final boolean isClear) {
        APIInterface api = APIClient.getClient().create(APIInterface.class);
        // Sends the encoded user number, the current cursor and the sort key vod_cnt.
        Call<JsonObject> call = api.artist_vote_listing(SPUtil.getInstance().getUserNoEnc(getContext()), 99999, _last_no, "vod_cnt", "");
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            // A failed request leaves the rows and the cursor as they were.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }

            @Override
            public void onResponse(int statusCode, String message, JSONObject jsonObject) {
                JSONObject data = JsonUtil.getJSONObject(jsonObject, "data");
                JSONArray jsonList = JsonUtil.getJSONArray(data, "list_data");
                // An empty page keeps the old cursor, so the next request asks for the same
                // position again.
                if (jsonList.length() > 0) {
                    _last_no = JsonUtil.getInteger(data, "last_no");
                }
                if (_list != null) {
                    // Only refresh passes isClear true, so the old rows are dropped here just
                    // before the new ones are added.
                    if (isClear) {
                        _list.removeAll();
                    }
                    _list.addItems(jsonList);
                }
            }
        });
    }

    // Reads _list, so findView must have set it first.
    public void configureListener() {
        this._list.setOnScrollListener(new AbsListView.OnScrollListener() {
                                           public void onScroll(AbsListView view, int first, int count, int total) {
                                               FrgArtist.this._list.onScroll(view, first, count, total);
                                               String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d", new Object[]{Integer.valueOf(first), Integer.valueOf(count), Integer.valueOf(total)});
                                               // With no end-of-data flag in this class, every
                                               // scroll callback that finds the list at the bottom
                                               // sends another request with the current cursor.
                                               boolean isBottom = FrgArtist.this._list.mIsBottom;
                                               boolean isTop = FrgArtist.this._list.mIsTop;
                                               // load the next page once the list reaches the bottom
                                               if (isBottom) {
                                                   FrgArtist.this.callApi_artist_vote_listing(false);
                                               }
                                           }

                                           public void onScrollStateChanged(AbsListView view, int state) {
                                               String.format("onScrollStateChanged, scrollState : %d", new Object[]{Integer.valueOf(state)});
                                           }
                                       }
        );
    }

    public void findView() {
        _list = (GListView) findViewById(R.id.list);
        _header = View.inflate(getContext(), R.layout.header_artist, null);
        _list.addHeaderView(_header);
    }

    // Registers row_artist as the row layout, with this fragment's makeView binding it; no data is
    // loaded here, and the first request comes from onResume.
    public void init() {
        this._list.setViewMaker(R.layout.row_artist, this);
    }

    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        convertView.findViewById(R.id.baseLine);
        LinearLayout baseLeft = convertView.findViewById(R.id.baseLeft);
        CircleImageView img = (CircleImageView) convertView.findViewById(R.id.imgProfile);
        TextView txtArtist = convertView.findViewById(R.id.txtArtist);
        TextView txtTrotCount = convertView.findViewById(R.id.txtTrotCount);
        TextView txtEntCount = convertView.findViewById(R.id.txtEntCount);
        TextView txtEtcCount = convertView.findViewById(R.id.txtEtcCount);
        View adViewBody = convertView.findViewById(R.id.adViewBody);
        AdView adView = convertView.findViewById(R.id.adView);
        final JSONObject json = adapter.getItem(position);
        txtArtist.setText(JsonUtil.getString(json, "name"));
        txtTrotCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(json, "vod_tro_cnt")));
        txtEntCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(json, "vod_ent_cnt")));
        txtEtcCount.setText(FormatUtil.toPriceFormat(JsonUtil.getString(json, "vod_etc_cnt")));
        String strPic = JsonUtil.getStringUrl(json, "pic");
        // The ad area is hidden in every artist row.
        adViewBody.setVisibility(View.GONE);
        if (!FormatUtil.isNullorEmpty(strPic)) {
            RequestCreator creator = Picasso.with(getContext()).load(strPic);
            // fit(): the load waits until img has a size and is scaled to it, and img_noimg
            // shows in the meantime.
            creator.fit();
            creator.placeholder(R.drawable.img_noimg);
            creator.into(img, null);
        } else {
            // A recycled row drops the previous artist's picture and any load still on its way.
            Picasso.with(getContext()).cancelRequest(img);
            img.setImageResource(R.drawable.img_noimg);
        }
        // Each bind sets a new listener, so a recycled row opens the artist that is bound to it
        // now rather than an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FrgArtist.this.getContext(), AtvArtistVod.class);
                // The artist's full JSON, its number and its name go to the detail screen as
                // extras.
                intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                intent.putExtra("EXTRAS_ARTIST_NO", JsonUtil.getInteger(json, "no"));
                intent.putExtra("EXTRAS_TITLE", JsonUtil.getString(json, "name"));
                FrgArtist.this.startActivity(intent);
            }
        });
        return convertView;
    }

    public void onResume() {
        super.onResume();
        // Called with isClear false, so coming back to the fragment adds the page after the
        // current cursor instead of reloading from the start.
        callApi_artist_vote_listing(false);
    }

    public void refresh() {
        try {
            if (this._list != null) {
                // The list is emptied at once, and the cleared request empties it again when the
                // response comes in, which drops any rows that another page request added in
                // between.
                this._list.removeAll();
            }
            this._last_no = -1;
            callApi_artist_vote_listing(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setView() {
        // frg_artist must hold the R.id.list view that findView looks up.
        setView(R.layout.frg_artist);
    }
}
