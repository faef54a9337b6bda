/*
 * Shows a paged list of videos from the artistvod_listing API, either for the artist in _artist_no
 * or, when that is below 1, without an artist filter. Four tabs in the list header choose the sort
 * key, and each tab resets the string cursor _last_no and the end flag _is_more_data before a
 * cleared reload. An empty page sets _is_more_data to false, which stops all further requests
 * until a tab or refresh resets it, while reaching the bottom of the list asks for the next page.
 * VodBindUtil binds each row. Tapping a row saves every row shown and opens AtvVod, after a
 * YouTube policy notice if it has not been accepted today.
 */
package com.solvira.mytrot_hojung.frg.artist;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.vod.AtvVod;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.AlertPop;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.util.VodBindUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

@SuppressLint({"ValidFragment"})
public class FrgTrot extends FrgBase implements GListView.IMakeView {
    public TextView _txtSeqName = null;
    public TextView _txtSeqPlay = null;
    public TextView _txtSeqRecent = null;
    public TextView _txtSeqScore = null;
    // Public and -1 unless set from outside; any value below 1 lists videos without an artist
    // filter, 30 per page.
    public int _artist_no = -1;

    public View _header = null;
    // Holds only the most recently received page, not every row shown. Row binding gets this
    // array; the opened player gets every row shown.
    public JSONArray _jsonVodList = null;

    // A string cursor: "-1" means the first page, and after each non-empty page it holds the
    // server's last_no.
    public String _last_no = "-1";

    public GListView _list = null;

    public String _sort = "recent";

    // Set to false by an empty page, it makes callApi_artistvod_listing return at once, scroll
    // requests included, until a sort tab or refresh sets it back to true.
    public boolean _is_more_data = true;

    // Created in init, and makeView needs it, so init must run before any row is bound.
    public VodBindUtil _vodBindUtil = null;


    public final void callApi_artistvod_listing(final boolean isClear) {
        // Once the end is reached, further scrolling to the bottom sends no request and shows no
        // progress dialog.
        if (!this._is_more_data) {
            return;
        }
        // without an artist only 30 items per page are requested, otherwise all at once
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).artistvod_listing(SPUtil.getInstance().getUserNoEnc(getContext()), this._artist_no, "", this._sort, this._artist_no < 1 ? 30 : 99999, this._last_no, "", "");
        // The dialog is dismissed in both callbacks; in onResponse that happens first, so an
        // exception later on still closes it.
        final Dialog dlg = ProgressDialog.show(getContext(), null);
        call.enqueue(new CustomJsonHttpResponseHandler(getContext(), call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dlg);
            }

            @Override
            public void onResponse(int statusCode, String message, JSONObject jsonObject) {
                try {
                    ProgressDialog.dismiss(dlg);
                    JSONObject data = JsonUtil.getJSONObject(jsonObject, "data");
                    FrgTrot.this._jsonVodList = JsonUtil.getJSONArray(data, "list_data");
                    // Clearing happens before the empty check, so a sort that returns no rows
                    // still empties the list. For example, a tab whose first page is empty leaves
                    // the list with no rows and _is_more_data false.
                    if (isClear && FrgTrot.this._list != null) {
                        FrgTrot.this._list.removeAll();
                    }
                    if (FrgTrot.this._jsonVodList.length() < 1) {
                        FrgTrot.this._is_more_data = false;
                        return;
                    }
                    // Falls back to "" if the response has no last_no.
                    FrgTrot.this._last_no = JsonUtil.getString(data, "last_no", "");
                    if (FrgTrot.this._list != null) {
                        FrgTrot.this._list.addItems(FrgTrot.this._jsonVodList);
                        // Shows or hides the no-data view from the total row count after the
                        // append.
                        FrgTrot.this._list.setNoDataVisibility(FrgTrot.this._list.getCountAll() < 1);
                    }
                    // For a cleared load (first load, tab change or refresh), the list scrolls
                    // back to the top 500 ms later, and the null check covers the list being gone
                    // by then.
                    if (isClear) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (FrgTrot.this._list != null) {
                                    FrgTrot.this._list.smoothScrollToPosition(0);
                                }
                            }
                        }, 500);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // The four tab listeners differ only in the sort key (recent, title, play, editor_score) and
    // in which tab gets the highlight background. Resetting _is_more_data is required, because
    // otherwise a sort that has already run out would block the new request.
    public void configureListener() {
        this._txtSeqRecent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrgTrot.this._sort = "recent";
                FrgTrot.this._is_more_data = true;
                FrgTrot.this._last_no = "-1";
                FrgTrot.this._txtSeqRecent.setBackground(FrgTrot.this.getContext().getDrawable(R.drawable.bg_typebox_ent));
                FrgTrot.this._txtSeqName.setBackground(null);
                FrgTrot.this._txtSeqPlay.setBackground(null);
                FrgTrot.this._txtSeqScore.setBackground(null);
                FrgTrot.this.callApi_artistvod_listing(true);
            }
        });
        this._txtSeqName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrgTrot.this._sort = "title";
                FrgTrot.this._is_more_data = true;
                FrgTrot.this._last_no = "-1";
                FrgTrot.this._txtSeqName.setBackground(FrgTrot.this.getContext().getDrawable(R.drawable.bg_typebox_ent));
                FrgTrot.this._txtSeqRecent.setBackground(null);
                FrgTrot.this._txtSeqPlay.setBackground(null);
                FrgTrot.this._txtSeqScore.setBackground(null);
                FrgTrot.this.callApi_artistvod_listing(true);
            }
        });
        this._txtSeqPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrgTrot.this._sort = "play";
                FrgTrot.this._is_more_data = true;
                FrgTrot.this._last_no = "-1";
                FrgTrot.this._txtSeqPlay.setBackground(FrgTrot.this.getContext().getDrawable(R.drawable.bg_typebox_ent));
                FrgTrot.this._txtSeqRecent.setBackground(null);
                FrgTrot.this._txtSeqName.setBackground(null);
                FrgTrot.this._txtSeqScore.setBackground(null);
                FrgTrot.this.callApi_artistvod_listing(true);
            }
        });
        this._txtSeqScore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FrgTrot.this._sort = "editor_score";
                FrgTrot.this._is_more_data = true;
                FrgTrot.this._last_no = "-1";
                FrgTrot.this._txtSeqScore.setBackground(FrgTrot.this.getContext().getDrawable(R.drawable.bg_typebox_ent));
                FrgTrot.this._txtSeqRecent.setBackground(null);
                FrgTrot.this._txtSeqName.setBackground(null);
                FrgTrot.this._txtSeqPlay.setBackground(null);
                FrgTrot.this.callApi_artistvod_listing(true);
            }
        });
        this._list.setOnScrollListener(new AbsListView.OnScrollListener() {
                                           public void onScroll(AbsListView view, int first, int count, int total) {
                                               // The event goes to the list first, and then its
                                               // mIsBottom flag is read.
                                               FrgTrot.this._list.onScroll(view, first, count, total);
                                               String.format("onScroll, firstVisibleItem : %d, visibleItemCount : %d, totalItemCount : %d", new Object[]{Integer.valueOf(first), Integer.valueOf(count), Integer.valueOf(total)});
                                               boolean isBottom = FrgTrot.this._list.mIsBottom;
                                               boolean isTop = FrgTrot.this._list.mIsTop;
                                               // load the next page once the list reaches the bottom
                                               if (isBottom) {
                                                   // Later pages are sent with isClear false, so rows
                                                   // are appended and the view does not jump to the
                                                   // top.
                                                   FrgTrot.this.callApi_artistvod_listing(false);
                                               }
                                           }

                                           public void onScrollStateChanged(AbsListView view, int state) {
                                               String.format("onScrollStateChanged, scrollState : %d", new Object[]{Integer.valueOf(state)});
                                           }
                                       }
        );
    }

    public void findView() {
        this._list = (GListView) findViewById(R.id.list);
        try {
            // The header holds the four sort tabs; if inflating it throws, the exception is only
            // printed and the tab fields stay null.
            this._header = View.inflate(getContext(), R.layout.header_trot, null);
            if (this._header != null) {
                this._txtSeqRecent = (TextView) this._header.findViewById(R.id.txtSeqRecent);
                this._txtSeqName = (TextView) this._header.findViewById(R.id.txtSeqName);
                this._txtSeqPlay = (TextView) this._header.findViewById(R.id.txtSeqPlay);
                this._txtSeqScore = (TextView) this._header.findViewById(R.id.txtSeqScore);
                this._list.addHeaderView(this._header);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void init() {
        this._txtSeqScore.setVisibility(View.VISIBLE);
        // Each row uses row_vod and is bound in makeView; init then starts the first load with a
        // cleared list.
        this._list.setViewMaker(R.layout.row_vod, this);
        this._vodBindUtil = new VodBindUtil();
        callApi_artistvod_listing(true);
    }

    public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        JSONObject json = adapter.getItem(position);
        final int vod_no = JsonUtil.getInteger(json, "no");
        // Row binding is given this row's JSON together with _jsonVodList, which holds only the
        // latest page and not every row shown.
        this._vodBindUtil.setViewEvent(getContext(), json, this._jsonVodList, convertView, position, this._list.getAdapter(), -1, true);
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The notice is skipped when the stored accept date equals today's date from
                // FormatUtil.getCurrentDate.
                final String todayDate = FormatUtil.getCurrentDate();
                // the YouTube policy notice is shown at most once a day
                if (todayDate.equals(SPUtil.getInstance().getYoutubeAlertDate(FrgTrot.this.getContext()))) {
                    // Every row shown is stored before AtvVod opens, which finds the tapped one in it.
                    SPUtil.getInstance().setYoutubeJsonArray(FrgTrot.this.getContext(), new JSONArray(FrgTrot.this._list.getAdapter().mList));
                    Intent intent = new Intent();
                    intent.setClass(FrgTrot.this.getContext(), AtvVod.class);
                    intent.putExtra("EXTRAS_VOD_NO", vod_no);
                    intent.putExtra("EXTRAS_TITLE", "");
                    FrgTrot.this.startActivity(intent);
                    return;
                }
                // Closing the notice stores today's date, so later taps today go straight to the
                // player, and then it takes the same steps as the path above.
                AlertPop alert = new AlertPop();
                alert._closeListener = new InterfaceSet.OnCloseListener() {
                    public void onClose(DialogInterface dialog, int which) {
                        SPUtil.getInstance().setYoutubeAlertDate(FrgTrot.this.getContext(), todayDate);
                        // Copies the adapter's full row list, not just _jsonVodList, into a
                        // JSONArray for AtvVod to read.
                        SPUtil.getInstance().setYoutubeJsonArray(FrgTrot.this.getContext(), new JSONArray(FrgTrot.this._list.getAdapter().mList));
                        Intent intent = new Intent();
                        intent.setClass(FrgTrot.this.getContext(), AtvVod.class);
                        intent.putExtra("EXTRAS_VOD_NO", vod_no);
                        intent.putExtra("EXTRAS_TITLE", "");
                        FrgTrot.this.startActivity(intent);
                    }
                };
                alert.showYoutudePolicy(FrgTrot.this.getContext());

            }
        });
        return convertView;
    }

    // Unlike FrgArtist, resuming does not reload; loading starts in init and then follows taps,
    // scrolling and refresh.
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        try {
            this._is_more_data = true;
            this._last_no = "-1";
            // If _list is null, findView runs again, which also inflates a new header with new
            // sort tabs before the list is cleared and reloaded.
            if (this._list == null) {
                findView();
            }
            if (this._list != null) {
                this._list.removeAll();
            }
            callApi_artistvod_listing(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setView() {
        // Uses the same frg_artist layout as FrgArtist, which supplies the R.id.list view.
        setView(R.layout.frg_artist);
    }
}
