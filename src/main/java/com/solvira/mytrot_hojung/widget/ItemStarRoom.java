/*
 * Renders one post row: the message text, the author's nickname with level, like and comment
 * counts, and an optional square image. The constructor inflates the layout and forwards taps on
 * the body to a listener set later through setOnClickViewListener. setData fills the views from a
 * JSON row, and setVisibleRowLine toggles the bottom divider.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.view.SquareImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

public class ItemStarRoom extends LinearLayout {

    public TextView _txtMessage = null;
    public TextView _txtNickname = null;
    public TextView _txtLike = null;
    public TextView _txtComment = null;
    public SquareImageView _img01 = null;
    public View _baseLine = null;
    public LinearLayout _baseRight;


    /**
     * This is null until set, and taps before then are ignored; the position passed on a tap is
     * always -1.
     */
    public InterfaceSet.OnClickViewListener mOnClickViewListener = null;

    public ItemStarRoom(Context context) {
        super(context);

        LayoutInflater.from (getContext ()).inflate(R.layout.item_star_room, this);

        _txtMessage = (TextView)findViewById (R.id.txtMessage);
        _txtNickname = (TextView)findViewById (R.id.txtNickname);
        _txtLike = (TextView)findViewById (R.id.txtLike);
        _txtComment = (TextView)findViewById (R.id.txtComment);
        _baseRight = (LinearLayout) findViewById (R.id.baseRight);

        _img01 = (SquareImageView) findViewById (R.id.img01);
        _baseLine = findViewById (R.id.baseLine);

        // Clicks on the body area are forwarded, not clicks on the whole item.
        View v = findViewById (R.id.baseBody);
        v.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View view) {
                if (mOnClickViewListener != null)
                    mOnClickViewListener.onClick(view, -1);
            }
        });
    }

    public void setData (JSONObject row) {
        String img01 = JsonUtil.getStringUrl(row,"img01");
        _txtMessage.setText (JsonUtil.getString(row,"cont"));
        // Nickname and level are joined, e.g. "star Lv.3"; the like and comment labels put a word
        // before their counts.
        _txtNickname.setText (JsonUtil.getString(row,"member_nick") + " Lv." + JsonUtil.getString(row,"member_lv"));
        _txtLike.setText ("좋아요 " +JsonUtil.getString(row,"like_cnt"));
        _txtComment.setText ("댓글 " + JsonUtil.getString(row,"comment_cnt"));

        // Rounding is applied on every call, before the code knows whether an image exists.
        _img01.setBackground (getContext().getDrawable(R.drawable._s_background_rounding));
        _img01.setClipToOutline (true);

        // An empty img01 URL hides the image view (GONE), so the row collapses to text only.
        // Otherwise the view is shown again, which matters when the view is reused.
        if (!FormatUtil.isNullorEmpty (img01)) {

            RequestCreator creator = Picasso.with(getContext())
                    .load(img01);
            creator.fit();
            creator.placeholder(R.drawable.img_noimg);
            creator.into(_img01);
            _img01.setVisibility(View.VISIBLE);

        } else {
            _img01.setVisibility(View.GONE);
        }

    }

    public void setVisibleRowLine(boolean visible) {
        // true shows the divider, and false removes it from the layout.
        _baseLine.setVisibility(visible == true ? VISIBLE : GONE);
    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener viewClieckListener) {
        mOnClickViewListener = viewClieckListener;
    }

}
