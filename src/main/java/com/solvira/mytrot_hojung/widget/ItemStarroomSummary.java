/*
 * A tappable summary box with a title and an HTML-formatted description. init inflates the layout
 * and clears the description. listeners forwards taps on the body area, with position -1, to the
 * listener set through setOnClickViewListener. setTitle and setDesc fill the two texts.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;

import org.json.JSONObject;

public class ItemStarroomSummary extends LinearLayout {

    public TextView _txtTitle = null;
    public TextView _txtDesc = null;

    /**
     * This is null until set, and taps before then do nothing.
     */
    public InterfaceSet.OnClickViewListener mOnClickViewListener = null;

    public ItemStarroomSummary(Context context) {
        super(context);
        init();
        listeners();
    }

    public ItemStarroomSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        listeners();
    }

    public ItemStarroomSummary(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        listeners();
    }

    public void setData(JSONObject row) {

    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_starroom_summary, this);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtDesc = (TextView) findViewById(R.id.txtDesc);
        // The description starts blank, so nothing shows until setDesc is called.
        _txtDesc.setText ("");
    }

    public void listeners () {
        View v = findViewById(R.id.baseBody);
        v.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickViewListener != null)
                    mOnClickViewListener.onClick (v, -1);
            }
        });
    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener clickViewListener) {
        mOnClickViewListener = clickViewListener;
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setDesc(String content) {

        // The content is parsed as HTML, so tags style the text and plain text shows as it is.
        _txtDesc.setText(Html.fromHtml(content));
    }
}
