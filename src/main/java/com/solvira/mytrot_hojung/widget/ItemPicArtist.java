/*
 * Shows one artist picture with its like count and the poster's nickname and level, and lets the
 * user like or unlike it by tapping the image. setData copies the picture number and the like
 * count from a JSON row into fields and draws the image with Picasso. The tap handler reads those
 * fields, so setData must run before the first tap for the request to carry a real picture number.
 * The heart text's selected state records whether the user has liked the picture. Each tap flips
 * that state, moves the count by one and sends the matching like or unlike request.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.solvira.mytrot_hojung.view.SquareImageView;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

import retrofit2.Call;

public class ItemPicArtist extends LinearLayout {

    /**
     * _txtTitle is looked up with the same id as _txtNick, so both fields hold the same TextView.
     */
    public SquareImageView _imgProfile;
    public TextView _txtTitle;

    public TextView _txtHeart = null;
    public TextView _txtNick = null;

    public ItemPicArtist(Context context) {
        super(context);
        init();
        listeners();
    }

    /**
     * Picture number sent with like and unlike requests; it stays -1 until setData runs.
     */
    public int _artist_pic_no = -1;
    /**
     * Local like count shown in the heart text and changed by one on each tap.
     */
    public int _like_cnt = 0;

    public ItemPicArtist(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        listeners();
    }

    public ItemPicArtist(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        listeners();
    }

    public void init() {
        // Inflating with this view as root attaches the layout's children to it, which the
        // findViewById calls below rely on.
        LayoutInflater.from(getContext()).inflate(R.layout.item_pic_artist, this);

        _imgProfile = (SquareImageView) findViewById(R.id.imgProfile);
        _txtTitle = (TextView) findViewById(R.id.txtNick);

        _txtHeart = (TextView)findViewById(R.id.txtHeart);
        _txtNick = (TextView)findViewById(R.id.txtNick);
    }

    public void listeners () {

        _imgProfile.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View view) {
                // The heart's selected state decides the direction: a heart that is not selected
                // means this tap is a like.
                if (_txtHeart.isSelected() == false) {
                    // The count rises before the request is sent, so the label shows the new
                    // number at once; e.g. 12 becomes "+13".
                    _like_cnt++;
                    // The request carries the user number from SPUtil and the picture number
                    // stored by setData.
                    Call<JsonObject> callBack = APIClient.getClient ().create (APIInterface.class)
                            .artist_artist_pic_like(SPUtil.getInstance().getUserNoEnc(getContext()), _artist_pic_no);
                    callBack.enqueue (new CustomJsonHttpResponseHandler (getContext(), callBack.toString()) {
                        @Override
                        public void onResponse (int statusCode, String rawJSONString, JSONObject response) {

                        }

                        @Override
                        public void onFailure (Call<JsonObject> call, Throwable t) {

                        }
                    });

                    // The heart and the count are updated right after the request is queued,
                    // without waiting for the server's reply.
                    _txtHeart.setSelected (true);
                    _txtHeart.setText ("+" + _like_cnt);

                } else {
                    // The unlike path mirrors the like path: the count drops by one, e.g. 13 back
                    // to "+12", the unlike request is sent and the heart is deselected.
                    _like_cnt--;
                    Call<JsonObject> callBack = APIClient.getClient ().create (APIInterface.class)
                            .artist_artist_pic_unlike(SPUtil.getInstance().getUserNoEnc(getContext()), _artist_pic_no);
                    callBack.enqueue (new CustomJsonHttpResponseHandler (getContext(), callBack.toString()) {
                        @Override
                        public void onResponse (int statusCode, String rawJSONString, JSONObject response) {

                        }

                        @Override
                        public void onFailure (Call<JsonObject> call, Throwable t) {

                        }
                    });

                    _txtHeart.setSelected (false);
                    _txtHeart.setText ("+" + _like_cnt);

                }
            }
        });
    }

    public void setOnClickViewListener(InterfaceSet.OnClickViewListener clickViewListener) {
    }

    public void setData(JSONObject row) {

        // These two fields drive later taps, so a reused view must be given a new row before it is
        // clicked.
        _artist_pic_no = JsonUtil.getInteger(row, "no");
        _like_cnt = JsonUtil.getInteger(row, "like_cnt");

        String path = JsonUtil.getStringUrl (row,"path");
        String like_yn = JsonUtil.getString(row, "like_yn");
        String member_nick = JsonUtil.getString(row, "member_nick");
        String member_lv = JsonUtil.getString(row, "member_lv");

        // With a path, the image is clipped to the rounded background's outline and loaded with
        // img_noimg as placeholder; without one, img_noimg itself is loaded.
        if (!FormatUtil.isNullorEmpty (path)) {

            _imgProfile.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
            _imgProfile.setClipToOutline (true);
            RequestCreator picassoCreator = Picasso.with(getContext()).load(path);
            picassoCreator.fit ();
            picassoCreator.placeholder(R.drawable.img_noimg);
            picassoCreator.into(_imgProfile);

        } else {

            RequestCreator picassoCreator = Picasso.with(getContext()).load(R.drawable.img_noimg);
            picassoCreator.fit ();
            picassoCreator.into(_imgProfile);
        }

        // Only the exact string "Y" marks the picture as liked by this user.
        _txtHeart.setSelected (like_yn.equals ("Y"));
        _txtHeart.setText ("+" + _like_cnt);
        // The anonymous label is the default; a non-empty nickname replaces it with nickname and
        // level, e.g. "star Lv.3".
        _txtNick.setText ("익명");
        if (!FormatUtil.isNullorEmpty(member_nick))
            _txtNick.setText (member_nick + " Lv." + member_lv);

    }
}
