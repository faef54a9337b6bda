/*
 * Shows a draw event screen: a header with five ranked rewards above a grid of draw buttons, five
 * per row, filled from the list API. init sets up the grid with this activity as its row builder
 * and fetches the board. The response fills the rewards from the "bonus" object keyed "1" to "5",
 * loads "list" into the grid and starts a countdown that decrements _diff each second. makeView
 * passes each cell to setViewBinding, whose click handler calls the play API for a free slot and
 * shows the outcome in an alert whose close may finish the activity. The timer is shared by init,
 * its response handler and onDestroy, which cancels it.
 */
package com.solvira.mytrot_hojung.atv.event;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.AlertAction;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GMultiListView;
import com.solvira.mytrot_hojung.view.SliderListView;
import com.solvira.mytrot_hojung.widget.ItemPPRank;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvEventPP extends AtvBase implements GMultiListView.IMakeView {

    public SliderListView _sliderList;
    public GMultiListView _multiList = null;
    public View _baseNoData = null;

    public View _header = null;

    public ItemPPRank _itemReward01 = null;
    public ItemPPRank _itemReward02 = null;
    public ItemPPRank _itemReward03 = null;
    public ItemPPRank _itemReward04 = null;
    public ItemPPRank _itemReward05 = null;

    /**
     * Number of the last slot tapped while it was free; the click handler sets it before the play
     * request, and also when no request is sent.
     */
    public int _ppobkki_no = 0;
    /**
     * Defaults to true; getBundle clears it only when the intent extra EXTRAS_TYPE is exactly "N",
     * and while it is false a tap on a free slot sends no play request.
     */
    public boolean _isViewAd = true;

    public CountDownTimer _timer = null;
    /**
     * Holds the "diff" value of the list response, or -1 when that key is absent, and the timer
     * lowers it by one per tick; for example 600 becomes 590 after ten ticks.
     */
    public int _diff = 0;

    @Override
    public void findView() {

        _sliderList = findViewById(R.id.sliderList);
        _multiList = findViewById(R.id.multiList);
        _baseNoData = findViewById(R.id.baseNoData);

        // Header
        final LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _header = inf.inflate(R.layout.header_pp, null);
        // The reward items live inside this header view, so they are looked up on _header rather
        // than on the activity.
        _multiList.addHeaderView(_header);

        // 5개 보상 아이템 파인드
        _itemReward01 = _header.findViewById(R.id.itemReward01);
        _itemReward02 = _header.findViewById(R.id.itemReward02);
        _itemReward03 = _header.findViewById(R.id.itemReward03);
        _itemReward04 = _header.findViewById(R.id.itemReward04);
        _itemReward05 = _header.findViewById(R.id.itemReward05);
    }

    @Override
    public void configureListener() {


    }

    @Override
    public boolean getBundle() {

        // Comparing from the literal side means a missing extra (null) leaves ads enabled.
        if ("N".equals(getIntent().getStringExtra("EXTRAS_TYPE")))
            _isViewAd = false;

        return true;
    }

    @Override
    public void init() {

        _txtTopTitle.setText("추억의 뽑기");
        _txtTopTitle.setVisibility(View.GONE);
        _imgTopTitle.setImageResource(R.drawable.txt_draw);
        _imgTopTitle.setVisibility(View.VISIBLE);
        _baseTopBottom.setVisibility(View.GONE);

        // Five cells per row matches the five btnPP buttons in row_pp that makeView binds, and mMv
        // = this sends row building to makeView.
        _multiList.setRowItemCounts(5);
        _multiList.mResourceID = R.layout.row_pp;
        _multiList.mMv = this;
        _multiList.setNoData(_baseNoData);

        // 보상 정보 순위
        _itemReward01.setRank(1);
        _itemReward02.setRank(2);
        _itemReward03.setRank(3);
        _itemReward04.setRank(4);
        _itemReward05.setRank(5);

        // API
        Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).ppobkki_get_list(SPUtil.getInstance().getUserNoEnc(this));
        // The dialog opens before the request is queued and is dismissed first in both callbacks,
        // so it also closes on error codes and on network failure.
        final Dialog dialog = ProgressDialog.show(this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {

            @Override
            public void onResponse(int code, String msg, JSONObject response) {

                ProgressDialog.dismiss(dialog);

                // A reply that comes after the user left starts no timer and shows nothing.
                if (isDestroyed()) return;

                // A nonzero code only shows the server message and leaves the rewards and the grid
                // as they were.
                if (code != 0) {

                    new Alert().showAlert(AtvEventPP.this, msg);

                    return;
                }

                JSONObject dataObject = JsonUtil.getJSONObject(response, "data");
                JSONObject bonusObject = JsonUtil.getJSONObject(dataObject, "bonus");
                JSONObject objectReward = null;

                _diff = JsonUtil.getInteger(dataObject, "diff", -1);
                // init assigns a timer on its last line, after the request is queued, so this
                // normally starts that instance; a new one is built only if the field is still
                // empty.
                if (_timer == null) {
                    _timer = new DiffCountDownTimer(AtvEventPP.this, 14400000L, 1000L);
                }
                _timer.start();

                // 보상 정보 맞추기
                for (int i = 1; i <= 5; i++) {

                    // Rank i reads the bonus entry keyed by its digit; for example i = 3 fills
                    // _itemReward03 with bonus["3"].
                    objectReward = JsonUtil.getJSONObject(bonusObject, String.valueOf(i));
                    switch (i) {
                        case 1:
                            _itemReward01.setData(objectReward);
                            break;

                        case 2:
                            _itemReward02.setData(objectReward);
                            break;

                        case 3:
                            _itemReward03.setData(objectReward);
                            break;

                        case 4:
                            _itemReward04.setData(objectReward);
                            break;

                        case 5:
                            _itemReward05.setData(objectReward);
                            break;
                    }
                }

                JSONArray playArray = JsonUtil.getJSONArray(dataObject, "list");
                // Clearing first makes the response replace the board instead of appending to it,
                // and the no-data view shows when the grid then holds zero items.
                _multiList.removeAll();
                _multiList.addItems(playArray);
                _multiList.setNoDataVisibility(_multiList.getCountAll() < 1);

                // 뽑기를 다 했을때.
                if (playArray.length() < 1) {

                    // An empty list means no draw is running, and closing this alert finishes the
                    // activity.
                    new Alert() {
                        {
                            _closeListener = new InterfaceSet.OnCloseListener() {

                                @Override
                                public void onClose(DialogInterface dialog, int which) {
                                    AtvEventPP.this.finish();
                                }
                            };
                        }
                    }.showAlert(AtvEventPP.this, "진행중인 뽑기가 없습니다.\n\n잠시 후에 다시 이용해주세요.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable error) {

                ProgressDialog.dismiss(dialog);
            }
        });

        // 4시간짜리 타이머, 1초 간격
        _timer = new DiffCountDownTimer(this, 14400000L, 1000L);
    }

    @Override
    public void setView() {

        setView(R.layout.atv_list);
    }

    @Override
    public View makeView(GMultiListView.GListAdapter adapter, int position, View mV, ViewGroup parent) {
        // Each adapter item is one row holding up to five objects, and slots past its size become
        // null; for a row of size 2, object03 to object05 are null and setViewBinding hides
        // btnPP03 to btnPP05.
        final View view = mV;
        final ArrayList<JSONObject> list = adapter.getItem(position);
        int size = list.size();
        JSONObject object01 = size > 0 ? list.get(0) : null;
        JSONObject object02 = size > 1 ? list.get(1) : null;
        JSONObject object03 = size > 2 ? list.get(2) : null;
        JSONObject object04 = size > 3 ? list.get(3) : null;
        JSONObject object05 = size > 4 ? list.get(4) : null;
        ImageButton btnPP01 = view.findViewById(R.id.btnPP01);
        ImageButton btnPP02 = view.findViewById(R.id.btnPP02);
        ImageButton btnPP03 = view.findViewById(R.id.btnPP03);
        ImageButton btnPP04 = view.findViewById(R.id.btnPP04);
        ImageButton btnPP05 = view.findViewById(R.id.btnPP05);

        setViewBinding(btnPP01, object01);
        setViewBinding(btnPP02, object02);
        setViewBinding(btnPP03, object03);
        setViewBinding(btnPP04, object04);
        setViewBinding(btnPP05, object05);

        return view;
    }

    /**
     * Binds one grid cell: null hides the button, otherwise its selected state shows whether the
     * slot is taken and its click starts a play request.
     */
    public final void setViewBinding(ImageButton btnPP, JSONObject object) {

        if (object == null) {

            // INVISIBLE rather than GONE keeps the empty cell's space, so the remaining buttons
            // stay in their columns.
            btnPP.setVisibility(View.INVISIBLE);
            return;
        }

        final int no = JsonUtil.getInteger(object, "no");
        final String useYn = JsonUtil.getString(object, "use_yn");
        // "Y" marks a slot as already drawn through the selected state, which the button's
        // drawables can show.
        btnPP.setSelected("Y".equals(useYn));
        btnPP.setVisibility(View.VISIBLE);
        btnPP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any use_yn other than "N", including a missing value, counts as taken; the value
                // is captured at bind time, so a slot drawn by someone else since the last refresh
                // still passes this check and the server answer decides.
                if (!"N".equals(useYn)) {

                    new Alert().showAlert(AtvEventPP.this, "다른 분이 이미 뽑았습니다.\n\n다른 뽑기를 선택해주세요.");

                    return;
                }

                _ppobkki_no = no;
                // When ads are disabled, the tap ends here after recording _ppobkki_no.
                if (_isViewAd) {

                    // API
                    final Call<JsonObject> call = APIClient.getClient().create(APIInterface.class).ppobkki_play(SPUtil.getInstance().getUserNoEnc(AtvEventPP.this), no);
                    final Dialog dialog = ProgressDialog.show(AtvEventPP.this, null, false);
                    final String startTag = call.toString();
                    call.enqueue(new CustomJsonHttpResponseHandler(AtvEventPP.this, startTag) {

                        @Override
                        public void onResponse(int code, String msg, JSONObject response) {

                            ProgressDialog.dismiss(dialog);

                            // On an error the server may send a fresh "list", which replaces the
                            // board so newly taken slots show; after the alert, code 1 finishes
                            // the activity and other codes keep the screen open.
                            if (code != 0) {
                                JSONArray array = JsonUtil.getJSONArray(response, "list");
                                if (array != null && array.length() > 0) {
                                    _multiList.removeAll();
                                    _multiList.addItems(array);
                                    _multiList.setNoDataVisibility(_multiList.getCountAll() < 1);
                                }

                                new Alert() {
                                    {
                                        _closeListener = new InterfaceSet.OnCloseListener() {

                                            @Override
                                            public void onClose(DialogInterface dialog, int which) {
                                                if (code == 1)
                                                    AtvEventPP.this.finish();
                                            }
                                        };
                                    }
                                }.showAlert(AtvEventPP.this, msg);
                                return;
                            }

                            JSONObject dataObject = JsonUtil.getJSONObject(response, "data");
                            // A bonus_num from 1 to 5 selects the matching rank image for the
                            // action alert; any other value leaves resId at -1 and falls back to a
                            // plain alert, and both paths finish the activity on close.
                            int bonuNum = JsonUtil.getInteger(dataObject, "bonus_num");
                            int resId = -1;
                            switch (bonuNum) {
                                case 1:
                                    resId = R.drawable.ic_draw_rank_1;
                                    break;

                                case 2:
                                    resId = R.drawable.ic_draw_rank_2;
                                    break;

                                case 3:
                                    resId = R.drawable.ic_draw_rank_3;
                                    break;

                                case 4:
                                    resId = R.drawable.ic_draw_rank_4;
                                    break;

                                case 5:
                                    resId = R.drawable.ic_draw_rank_5;
                                    break;
                            }

                            if (resId > -1) {

                                new AlertAction() {
                                    {
                                        _closeListener = new InterfaceSet.OnCloseListener() {
                                            @Override
                                            public void onClose(DialogInterface dialog, int which) {
                                                AtvEventPP.this.finish();
                                            }
                                        };
                                    }
                                }.showAlertAction(AtvEventPP.this, "추억의 뽑기", msg, resId);

                            } else {

                                new Alert() {
                                    {
                                        _closeListener = new InterfaceSet.OnCloseListener() {

                                            @Override
                                            public void onClose(DialogInterface dialog, int which) {
                                                AtvEventPP.this.finish();
                                            }
                                        };
                                    }
                                }.showAlert(AtvEventPP.this, msg);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable error) {

                            ProgressDialog.dismiss(dialog);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to a destroyed activity; clearing the field drops
        // the timer.
        if (_timer != null) {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Counts down 14,400,000 ms, which is four hours, in 1,000 ms steps, so it gives at most
     * 14,400 ticks. As a static nested class it holds the activity only through the explicit _atv
     * field. onFinish does nothing, so _diff stops changing once the timer ends or onDestroy
     * cancels it.
     */
    public static class DiffCountDownTimer extends CountDownTimer {

        public final AtvEventPP _atv;

        public DiffCountDownTimer(AtvEventPP atv, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            _atv = atv;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 틱마다 남은 시간을 1씩 줄인다.
            _atv._diff--;
        }

        @Override
        public void onFinish() {

        }
    }
}
