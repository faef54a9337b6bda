/*
 * Shows one news card. The single constructor inflates the layout and binds the views, and a tap
 * anywhere on the body is forwarded to the registered listener with index -1. setData fills the
 * title, the author line, the date and an optional image from a JSON object.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public class ItemNewspic extends LinearLayout{

    public ItemNewspic(Context context) {
        super(context);

        inflate(getContext(), R.layout.item_newspic, this);

        _txtMessage = (TextView) findViewById(R.id.txtMessage);
        _txtAuthor = (TextView) findViewById(R.id.txtAuthor);
        _txtDate = (TextView) findViewById(R.id.txtDate);
        _img01 = (ImageView) findViewById(R.id.img01);


        View baseBody = findViewById(R.id.baseBody);

        baseBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if(mOnClickViewListener != null) mOnClickViewListener.onClick(v, -1);
            }
        });
    }

    public TextView _txtMessage = null;
    public TextView _txtAuthor = null;
    public TextView _txtDate = null;
    public ImageView _img01 = null;

    public void setData(JSONObject object) {

        String img_url = JsonUtil.getStringUrl(object, "img_url");
        String date = JsonUtil.getString(object, "reg_dttm");
        String author = JsonUtil.getString(object, "author");
        String cate = JsonUtil.getString(object, "category");

        // Keeps the first ten characters, so a "yyyy-MM-dd HH:mm:ss" value shows as "yyyy-MM-dd".
        // A non-empty value shorter than ten characters would throw
        // StringIndexOutOfBoundsException.
        if(!FormatUtil.isNullorEmpty(date)) date = date.substring(0, 10);

        String authorStr = "";
        // The line reads "author > category" and stays empty when there is no author, even if a
        // category exists.
        if(!FormatUtil.isNullorEmpty(author)) authorStr = author + " > " + cate;


        _txtMessage.setText(JsonUtil.getString(object, "title"));
        _txtAuthor.setText(authorStr);
        _txtDate.setText(date);


        // The rounded background together with setClipToOutline clips the picture to the rounded
        // shape.
        _img01.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
        _img01.setClipToOutline(true);
        _img01.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // With a URL, Picasso fits the image to the view and shows img_noimg while loading;
        // without one, the image view is removed from the layout.
        if (!FormatUtil.isNullorEmpty(img_url)) {
            RequestCreator create = Picasso.with(getContext()).load(img_url);
            create.fit();
            create.placeholder(R.drawable.img_noimg);
            create.into(_img01, null);
            _img01.setVisibility(View.VISIBLE);
        }
        else _img01.setVisibility(View.GONE);
    }

    public InterfaceSet.OnClickViewListener mOnClickViewListener = null;
    public void setOnClickViewListener(InterfaceSet.OnClickViewListener listener){
        this.mOnClickViewListener = listener;
    }
}
