/*
 * Shows today's lucky numbers: a header of twelve balls in two rows, filled from the response's
 * duplicate_list2, above a list whose rows each carry a date with its weekday and twelve numbers.
 * findView collects the header balls into _ballList in num01 to num12 order, and the response
 * handler fills them by index. init hides the ball block and its description until a response has
 * at least twelve group entries, and only then are they shown. makeView draws each entry of the
 * response's list and works out the weekday from the entry's dates string.
 */
package com.solvira.mytrot_hojung.atv.etc;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.Alert;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.GListView;
import com.solvira.mytrot_hojung.view.SliderListView;
import com.solvira.mytrot_hojung.widget.ItemLuckyBall;
import com.solvira.mytrot_hojung.widget.ItemNativeAd;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvLuckyNumber extends AtvBase implements GListView.IMakeView {
    public SliderListView _sliderList;

    public View _header = null;
    public GListView _list = null;
    public View _baseNoData = null;
    public TextView _txtDesc03 = null;

    /**
     * The header block holding both ball rows; init hides it and the response handler shows it.
     */
    public LinearLayout _baseLucky = null;
    public LinearLayout _baseLuckyBody = null;
    public TextView _txtDate = null;
    public ItemLuckyBall _num01 = null;
    public ItemLuckyBall _num02 = null;
    public ItemLuckyBall _num03 = null;
    public ItemLuckyBall _num04 = null;
    public ItemLuckyBall _num05 = null;
    public ItemLuckyBall _num06 = null;
    public ItemLuckyBall _num07 = null;
    public ItemLuckyBall _num08 = null;
    public ItemLuckyBall _num09 = null;
    public ItemLuckyBall _num10 = null;
    public ItemLuckyBall _num11 = null;
    public ItemLuckyBall _num12 = null;
    public LinearLayout _baseRow01;
    public LinearLayout _baseRow02;

    public ItemNativeAd _itemNativeAd = null;

    @Override public void setView() { setView(R.layout.atv_lucky_num); }

    @Override
    public void findView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added to the list as a header, so every fixed view below is
        // looked up in _header, not in the activity layout.
        _header = inflater.inflate(R.layout.header_lucky, null);

        //SliderListView
        _sliderList = (SliderListView) findViewById(R.id.sliderList);
        //end SliderListView
        _list = (GListView) findViewById(R.id.list);
        _baseNoData = findViewById(R.id.baseNoData);
        _list.addHeaderView(_header);
        _baseLucky = (LinearLayout) _header.findViewById(R.id.baseLucky);
        _baseLuckyBody = (LinearLayout) _header.findViewById(R.id.baseLuckyBody);
        _txtDate = (TextView) _header.findViewById(R.id.txtDate);
        _baseRow01 = (LinearLayout) _header.findViewById(R.id.baseRow01);
        _num01 = (ItemLuckyBall) _header.findViewById(R.id.num01);
        _num02 = (ItemLuckyBall) _header.findViewById(R.id.num02);
        _num03 = (ItemLuckyBall) _header.findViewById(R.id.num03);
        _num04 = (ItemLuckyBall) _header.findViewById(R.id.num04);
        _num05 = (ItemLuckyBall) _header.findViewById(R.id.num05);
        _num06 = (ItemLuckyBall) _header.findViewById(R.id.num06);

        _baseRow02 = (LinearLayout) _header.findViewById(R.id.baseRow02);
        _num07 = (ItemLuckyBall) _header.findViewById(R.id.num07);
        _num08 = (ItemLuckyBall) _header.findViewById(R.id.num08);
        _num09 = (ItemLuckyBall) _header.findViewById(R.id.num09);
        _num10 = (ItemLuckyBall) _header.findViewById(R.id.num10);
        _num11 = (ItemLuckyBall) _header.findViewById(R.id.num11);
        _num12 = (ItemLuckyBall) _header.findViewById(R.id.num12);
        _txtDesc03 = (TextView) _header.findViewById(R.id.txtDesc03);
        _itemNativeAd = (ItemNativeAd) _header.findViewById(R.id.itemNativeAd);

        // Index i of _ballList is ball num(i+1); the response loop relies on this order to put
        // group entry 0 in num01 and entry 11 in num12.
        _ballList.add(_num01);
        _ballList.add(_num02);
        _ballList.add(_num03);
        _ballList.add(_num04);
        _ballList.add(_num05);
        _ballList.add(_num06);
        _ballList.add(_num07);
        _ballList.add(_num08);
        _ballList.add(_num09);
        _ballList.add(_num10);
        _ballList.add(_num11);
        _ballList.add(_num12);

    }

    @Override
    public void configureListener() {
    }

    @Override
    public void init(){
        _txtTopTitle.setText("행운의 번호");
        _baseTopBottom.setVisibility(View.GONE);

        _list.setViewMaker(R.layout.row_lucky_num, this);
        _list.setNoData(_baseNoData);

        _baseLuckyBody.setBackgroundResource(R.drawable._s_btn_orange);

        // The ball block and its description start hidden so no empty balls show before group data
        // arrives, while the native ad is visible from the start.
        _baseLucky.setVisibility(View.GONE);
        _itemNativeAd.setVisibility(View.VISIBLE);
        _txtDesc03.setVisibility(View.GONE);

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The request sends only the user's encoded number.
        Call<JsonObject> call = apiInterface.luckyNumber_get_today_number_list(SPUtil.getInstance().getUserNoEnc(this));

        final Dialog dialog = ProgressDialog.show(this, null);
        call.enqueue(new CustomJsonHttpResponseHandler(this, call.toString()) {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                ProgressDialog.dismiss(dialog);
            }

            @Override
            public void onResponse(int code, String message, JSONObject data) {
                ProgressDialog.dismiss(dialog);
                // A non-zero code shows the server message and leaves the header and list
                // unchanged.
                if(code != 0){
                    Alert alert = new Alert();
                    alert.showAlert(AtvLuckyNumber.this, message);
                    return;
                }
                JSONObject dataObject = JsonUtil.getJSONObject(data, "data");
                JSONArray list = JsonUtil.getJSONArray(dataObject, "list");
                JSONArray group = JsonUtil.getJSONArray(dataObject, "duplicate_list2");

                // A missing array or fewer than twelve entries leave the ball block hidden; with
                // more than twelve only the first twelve are used, so 15 entries fill num01 to
                // num12 and the last 3 are dropped.
                if(group != null && group.length() >= 12){
                    for(int i = 0; i < group.length(); i++){
                        if(i >= 12) break;
                        JSONObject _data = JsonUtil.getJSONObject(group, i);
                        // Header balls receive the whole group object, while list rows receive
                        // plain integers.
                        _ballList.get(i).setData(_data);
                    }
                    // The label is set and then hidden, so it does not appear in the header.
                    _txtDate.setText("중복 출현 번호");
                    _txtDate.setVisibility(View.GONE);
                    _baseLucky.setVisibility(View.VISIBLE);
                    _itemNativeAd.setVisibility(View.VISIBLE);
                    _txtDesc03.setVisibility(View.VISIBLE);
                }
                // Rows are added whatever their count; an empty list leaves the no-data view
                // showing.
                _list.addItems(list);
                _list.setNoDataVisibility((_list.getCountAll() < 1));
            }
        });
    }


    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
        JSONObject o = adapter.getItem(position);

        final LinearLayout adViewBody = v.findViewById(R.id.adViewBody);
        final TextView txtDate = v.findViewById(R.id.txtDate);
        final ItemLuckyBall num01 = v.findViewById(R.id.num01);
        final ItemLuckyBall num02 = v.findViewById(R.id.num02);
        final ItemLuckyBall num03 = v.findViewById(R.id.num03);
        final ItemLuckyBall num04 = v.findViewById(R.id.num04);
        final ItemLuckyBall num05 = v.findViewById(R.id.num05);
        final ItemLuckyBall num06 = v.findViewById(R.id.num06);
        final ItemLuckyBall num07 = v.findViewById(R.id.num07);
        final ItemLuckyBall num08 = v.findViewById(R.id.num08);
        final ItemLuckyBall num09 = v.findViewById(R.id.num09);
        final ItemLuckyBall num10 = v.findViewById(R.id.num10);
        final ItemLuckyBall num11 = v.findViewById(R.id.num11);
        final ItemLuckyBall num12 = v.findViewById(R.id.num12);


        // dates is parsed as yyyy-MM-dd, and DAY_OF_WEEK (SUNDAY 1 through SATURDAY 7) picks a
        // one-letter Korean day name.
        String dstr = JsonUtil.getString(o, "dates");
        String day = "";
        // If parsing fails, the exception is printed and day stays empty, so the label becomes the
        // raw string followed by ().
        try {
            SimpleDateFormat yyyyMMdd_format = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = yyyyMMdd_format.parse(dstr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            int i_day = calendar.get(Calendar.DAY_OF_WEEK);
            switch (i_day) {
                case Calendar.MONDAY:
                    day = "월";
                    break;
                case Calendar.TUESDAY:
                    day = "화";
                    break;
                case Calendar.WEDNESDAY:
                    day = "수";
                    break;
                case Calendar.THURSDAY:
                    day = "목";
                    break;
                case Calendar.FRIDAY:
                    day = "금";
                    break;
                case Calendar.SATURDAY:
                    day = "토";
                    break;
                case Calendar.SUNDAY:
                    day = "일";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A date that falls on a Monday, for example, is shown as that date followed by (월).
        txtDate.setText(String.format("%s(%s)", dstr, day));

        // Each ball takes its integer from the key of the same name, num01 through num12.
        num01.setData(JsonUtil.getInteger(o, "num01"));
        num02.setData(JsonUtil.getInteger(o, "num02"));
        num03.setData(JsonUtil.getInteger(o, "num03"));
        num04.setData(JsonUtil.getInteger(o, "num04"));
        num05.setData(JsonUtil.getInteger(o, "num05"));
        num06.setData(JsonUtil.getInteger(o, "num06"));

        num07.setData(JsonUtil.getInteger(o, "num07"));
        num08.setData(JsonUtil.getInteger(o, "num08"));
        num09.setData(JsonUtil.getInteger(o, "num09"));
        num10.setData(JsonUtil.getInteger(o, "num10"));
        num11.setData(JsonUtil.getInteger(o, "num11"));
        num12.setData(JsonUtil.getInteger(o, "num12"));


        return v;
    }

    /**
     * Created with the instance, so it exists before findView adds the twelve header balls to it.
     */
    public ArrayList<ItemLuckyBall> _ballList = new ArrayList<>();
}
