/*
 * Shows one picture tile with a heart count and toggles the user's like on it when the image is
 * tapped. It works like the artist picture item but has no nickname line. setData fills the
 * picture number and like count from a JSON row. The click listener set in the constructor reads
 * those values to send a like or unlike request and update the heart label. The heart text's
 * selected state records whether the user has liked the picture.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONObject;

import retrofit2.Call;

public class ItemPicLike extends LinearLayout {

    public ImageView _img01;
    public TextView _txtHeart;

    /**
     * This is -1 until setData supplies the row's "no"; the tap handler sends whatever value is
     * stored here.
     */
    public int _artist_pic_no = -1;
    public int _like_cnt = 0;

    public ItemPicLike(Context context) {
        super(context);

        // Inflating into this view lets the findViewById calls below find the tile's image and
        // heart text.
        LayoutInflater.from(getContext()).inflate(R.layout.item_pic_like, this);

        _img01 = (ImageView) findViewById(R.id.img01);
        _txtHeart = (TextView) findViewById(R.id.txtHeart);

        _img01.setOnClickListener (new OnClickListener() {
            @Override
            public void onClick (View view) {
                // An unselected heart means this tap is a like: the count goes up by one, the like
                // request is sent and the heart is selected.
                if (_txtHeart.isSelected() == false) {
                    _like_cnt++;

                    // The user number comes from SPUtil, and the picture number comes from the
                    // field set by setData.
                    Call<JsonObject> callBack = APIClient.getClient ().create (APIInterface.class)
                            .artist_artist_pic_like( SPUtil.getInstance().getUserNoEnc(getContext()), _artist_pic_no);
                    callBack.enqueue (new CustomJsonHttpResponseHandler (getContext(), callBack.toString()) {
                        @Override
                        public void onResponse (int statusCode, String rawJSONString, JSONObject response) {

                        }

                        @Override
                        public void onFailure (Call<JsonObject> call, Throwable t) {

                        }
                    });

                    // The label changes as soon as the request is queued; the reply does not touch
                    // the count or the heart.
                    _txtHeart.setSelected (true);
                    _txtHeart.setText ("+" + _like_cnt);

                } else {
                    // For an unlike, the count goes down by one, e.g. "+5" becomes "+4", the
                    // unlike request is sent and the heart is cleared.
                    _like_cnt--;

                    Call<JsonObject> callBack = APIClient.getClient ().create (APIInterface.class)
                            .artist_artist_pic_unlike( SPUtil.getInstance().getUserNoEnc(getContext()), _artist_pic_no);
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

        // The picture number and count are stored so that later taps start from the server's
        // values.
        _artist_pic_no = JsonUtil.getInteger(row, "no");
        _like_cnt = JsonUtil.getInteger(row, "like_cnt");

        String path = JsonUtil.getStringUrl (row,"path");
        String like_yn = JsonUtil.getString(row, "like_yn");

        // A non-empty path loads the remote image into a rounded outline, with img_noimg shown
        // while it loads; otherwise img_noimg is shown directly.
        if (!FormatUtil.isNullorEmpty (path)) {

            _img01.setBackground(getContext().getDrawable(R.drawable._s_background_rounding));
            _img01.setClipToOutline (true);
            RequestCreator picassoCreator = Picasso.with(getContext()).load(path);
            picassoCreator.fit ();
            picassoCreator.placeholder(R.drawable.img_noimg);
            picassoCreator.into(_img01);

        } else {

            RequestCreator picassoCreator = Picasso.with(getContext()).load(R.drawable.img_noimg);
            picassoCreator.fit ();
            picassoCreator.into(_img01);
        }

        // The heart is selected only when like_yn is exactly "Y"; the label shows the count with a
        // plus sign, e.g. 7 gives "+7".
        _txtHeart.setSelected (like_yn.equals ("Y"));
        _txtHeart.setText ("+" + _like_cnt);

    }
}
