/*
 * Shows one purchasable product row. setData keeps the JSON object, picks a badge image from the
 * SKU and fills the name and price. A tap on the pay button hands this view, index -1 and that
 * same object to the JSON click listener. getSKU reads back from the stored object, so it reflects
 * the latest setData call.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.util.FormatUtil;

import org.json.JSONObject;

public class ItemPayment extends LinearLayout{

    public ItemPayment(Context context) {
        super(context);

        inflate(getContext(), R.layout.item_payment, this);

        _btnPay = (RelativeLayout) findViewById(R.id.btnPay);
        _txtName = (TextView) findViewById(R.id.txtName);
        _txtPrice = (TextView) findViewById(R.id.txtPrice);

        _imgAd = (ImageView) findViewById(R.id.img_ad);
        _imgTradeVote = (ImageView) findViewById(R.id.img_trade_vote);

        _btnPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickJsonListener != null) mOnClickJsonListener.onClick(ItemPayment.this, -1, _json);
            }
        });
    }

    public RelativeLayout _btnPay = null;
    public TextView _txtName = null;
    public TextView _txtPrice = null;
    public ImageView _imgAd = null;
    public ImageView _imgTradeVote = null;

    public JSONObject _json = null;
    public void setData(JSONObject object) {

        _json = object;

        String sku = JsonUtil.getString(object, "sku");

        // These are substring checks: a SKU containing remove_ad shows the ad badge, and one
        // containing auto_ticket shows the vote badge. Any other SKU leaves both badges as the
        // layout or an earlier call set them.
        if(sku.contains("remove_ad")) {
            _imgAd.setVisibility(VISIBLE);
            _imgTradeVote.setVisibility(GONE);
        }
        else if(sku.contains("auto_ticket")){
            _imgAd.setVisibility(GONE);
            _imgTradeVote.setVisibility(VISIBLE);
        }

        _txtName.setText(JsonUtil.getString(object, "name"));
        // The price is formatted by FormatUtil and suffixed with "원", the won unit.
        _txtPrice.setText(FormatUtil.toPriceFormat(JsonUtil.getString(object, "price")) + "원");
    }

    public String getSKU() {
        return JsonUtil.getString(_json, "sku");
    }

    public InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;
    public void setOnClickViewListener(InterfaceSet.OnClickJsonListener listener){
        this.mOnClickJsonListener = listener;
    }
}
