/*
 * Shows a product row with a gift description. setData stores the JSON object, shows "description"
 * as the name along with the formatted price, then builds an HTML sentence about vote tickets and
 * points with an optional bonus line. Tapping the pay view passes this view, index -1 and the
 * stored object to the JSON click listener.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.util.FormatUtil;

import org.json.JSONObject;

public class ItemPaymentDev extends LinearLayout{

    public ItemPaymentDev(Context context) {
        super(context);

        inflate(getContext(), R.layout.item_payment_dev, this);

        _btnPay = findViewById(R.id.btnPay);
        _txtName = (TextView) findViewById(R.id.txtName);
        _txtPrice = (TextView) findViewById(R.id.txtPrice);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);

        _btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickJsonListener != null) mOnClickJsonListener.onClick(ItemPaymentDev.this, -1, _json);
            }
        });
    }

    public View _btnPay = null;
    public TextView _txtName = null;
    public TextView _txtPrice = null;
    public TextView _txtDesc = null;
    public JSONObject _json = null;
    public void setData(JSONObject object) {

        _json = object;

        _txtName.setText(JsonUtil.getString(object, "description"));
        _txtPrice.setText(FormatUtil.toPriceFormat(JsonUtil.getString(object, "price")) + "원");
        _txtDesc.setText("");
        // The description is cleared and hidden first, so it becomes visible only when the gift
        // branch below runs.
        _txtDesc.setVisibility(GONE);


        int vote_cnt = JsonUtil.getInteger(object, "vote_cnt");
        int point = JsonUtil.getInteger(object, "point");
        int bonus_vote_cnt = JsonUtil.getInteger(object, "bonus_vote_cnt");
        int bonus_point = JsonUtil.getInteger(object, "bonus_point");
        String tag = JsonUtil.getString(object, "tag");

        // A non-empty tag becomes a bold bracketed prefix, for example "EVENT" becomes
        // "<b>[EVENT]</b> ".
        if(!FormatUtil.isNullorEmpty(tag)) tag = String.format("<b>[%s]</b> ", tag);


        // 텍스트넣기
        if((vote_cnt > 0) && (point > 0)){

            // Both counts must be positive: vote_cnt 10 with point 0 shows no description, even
            // when bonuses are set. The main point value goes through toPriceFormat, while the
            // bonus numbers are inserted unformatted.
            String msg = String.format("투표권 <font color='#d4364f'>%d장</font>과 포인트 <font color='#d4364f'>%sP</font>를 선물로 드려요.", vote_cnt, FormatUtil.toPriceFormat(point));


            // At most one bonus line is added. When both bonuses are positive it uses the combined
            // wording, otherwise the wording for whichever one is positive; for example,
            // bonus_vote_cnt 2 with bonus_point 0 appends only the vote-ticket bonus. The "<br>"
            // puts it on a new line.
            if((bonus_vote_cnt > 0) && (bonus_point > 0)){
                msg += "<br>* " + tag + "<font color='#d4364f'>보너스</font> 투표권 <font color='#d4364f'><b>"+bonus_vote_cnt+"장</b></font>과 포인트 <font color='#d4364f'><b>"+bonus_point+"P</b></font> 추가 *";
            }
            else if(bonus_vote_cnt > 0){
                msg += "<br>* " + tag + "<font color='#d4364f'>보너스</font> 투표권 <font color='#d4364f'><b>"+bonus_vote_cnt+"장</b></font> 추가 *";
            }
            else if(bonus_point > 0){
                msg += "<br>* " + tag + "<font color='#d4364f'>보너스</font> 포인트 <font color='#d4364f'><b>"+bonus_point+"P</b></font> 추가 *";
            }

            // Html.fromHtml turns the font, bold and br tags into styled text.
            _txtDesc.setText(Html.fromHtml(msg));
            _txtDesc.setVisibility(VISIBLE);
        }

    }

    public InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;
    public void setOnClickViewListener(InterfaceSet.OnClickJsonListener listener){
        this.mOnClickJsonListener = listener;
    }
}
