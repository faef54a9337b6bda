/*
 * Turns the star room hub reply into screen content by writing directly into AtvStarRoomMain's
 * public fields and views. It stores the like and comment thresholds and the photo list back on
 * the activity. It then rebuilds the candidate photo strip and the recent post list, and fills the
 * summary tile texts and the six Top3 panels. On failure it only closes the progress dialog, so
 * the views keep what they showed before.
 */
package com.solvira.mytrot_hojung.atv.star_room;

import com.solvira.mytrot_hojung.util.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.widget.ItemPicLike;
import com.solvira.mytrot_hojung.widget.ItemStarRoom;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;

public class AtvStarRoomMainResponseHandler extends CustomJsonHttpResponseHandler {

    private final Dialog dialog;
    private final AtvStarRoomMain activity;

    public AtvStarRoomMainResponseHandler(AtvStarRoomMain activity, Context context, String callInfo, Dialog dialog) {
        super(context, callInfo);
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(int statusCode, String headers, JSONObject jo) {
        // Dismissed first, so the dialog closes even if the parsing below throws.
        ProgressDialog.dismiss(dialog);
        JSONObject data = JsonUtil.getJSONObject(jo, "data");

        /*
            list_artist_pic : 아티스트 사진들
            top_cheerup  : 이번달 응원글 순위 Top3
            top_donate : 기부한 (회원) 순위 Top3
            top_gallery : 이번달 갤러리 순위 Top3
            top_vote : 이번달 투표한 순위 Top3 (회원)
            vote_artist : 이번달 이 아티스트 투표 순위
            artist_vod_cnt : 이아티스트 등록된 VOD 개수
            top_vod : 이번달 VOD 재생 순위 Top3 (회원)
            donate_done : 기부한 포인트, 기부한 횟수
            top_starroom : 이번달 별방 순위 Top3
         */
        JSONArray list_like_star = JsonUtil.getJSONArray(JsonUtil.getJSONObject(data, "list_artist_pic"), "list");
        // The recent posts come from data.last_board_star.list_data and are drawn into the star
        // room body below.
        JSONArray last_board_star = JsonUtil.getJSONArray(JsonUtil.getJSONObject(data, "last_board_star"), "list_data");

        // Overwrites the activity's defaults of 5; the tip alert reads these values.
        activity._like_cnt = JsonUtil.getInteger(data, "like_cnt");
        activity._comment_cnt = JsonUtil.getInteger(data, "comment_cnt");

        JSONObject top_cheerup = JsonUtil.getJSONObject(data, "top_cheerup");
        JSONObject top_gallery = JsonUtil.getJSONObject(data, "top_gallery");
        JSONObject top_starroom = JsonUtil.getJSONObject(data, "top_starroom");
        JSONObject top_vod = JsonUtil.getJSONObject(data, "top_vod");
        JSONObject top_vote = JsonUtil.getJSONObject(data, "top_vote");
        JSONObject top_donate = JsonUtil.getJSONObject(data, "top_donate");

        JSONArray top_cheerup_list = JsonUtil.getJSONArray(top_cheerup, "list");
        JSONArray top_gallery_list = JsonUtil.getJSONArray(top_gallery, "list");
        JSONArray top_starroom_list = JsonUtil.getJSONArray(top_starroom, "list");
        JSONArray top_vod_list = JsonUtil.getJSONArray(top_vod, "list");
        JSONArray top_vote_list = JsonUtil.getJSONArray(top_vote, "list");
        JSONArray top_donatelist = JsonUtil.getJSONArray(top_donate, "list");

        JSONObject vote_artist = JsonUtil.getJSONObject(data, "vote_artist");
        JSONObject vote_artist_week = JsonUtil.getJSONObject(data, "vote_artist_week");
        JSONObject donate_done = JsonUtil.getJSONObject(data, "donate_done");
        JSONObject board_cate1_info = JsonUtil.getJSONObject(data, "board_cate1_info"); // 응원글
        JSONObject board_cate2_info = JsonUtil.getJSONObject(data, "board_cate2_info"); // 갤러리
        JSONObject board_starroom = JsonUtil.getJSONObject(data, "board_starroom");
        int artist_vod_cnt = JsonUtil.getInteger(data, "artist_vod_cnt");

        String starroom_secret_yn = JsonUtil.getString(data, "starroom_secret_yn");
        // Only the exact value N hides the secret room entry. Any other value, including a missing
        // one, leaves it as it was, and nothing here makes it visible again.
        if("N".equals(starroom_secret_yn)) {
            activity.findViewById(R.id.baseStarRoomSecret).setVisibility(View.GONE);
        }

        // Stored so the more link can forward the same list.
        activity._artist_pic_list = list_like_star;

        /* 사진 등록 및 좋아요 등록 Body */
        activity._baseImgList.removeAllViews();
        // The strip was emptied just before this, so each reply rebuilds it from scratch.
        // Background rounding plus outline clipping give the main photo rounded corners.
        activity._img01.setBackground(activity.getDrawable(R.drawable._s_background_rounding));
        activity._img01.setClipToOutline(true);
        for(int i=0; i<list_like_star.length(); i++) {
            JSONObject json = JsonUtil.getJSONObject(list_like_star, i);
            String main_yn = JsonUtil.getString(json, "main_yn");
            // Every picture gets a like row, including the main one. If several are marked Y, each
            // loads into the same view, and the last load requested is the one that stays.
            if(main_yn.equals("Y")) {

                String sPath = JsonUtil.getStringUrl(json, "path");
                Picasso.with(activity).load(sPath).fit().placeholder(R.drawable.img_noimg).into(activity._img01, null);
            }

            ItemPicLike item = new ItemPicLike(activity);
            item.setData(json);
            activity._baseImgList.addView(item);
        }

        /* 별방(전체) Body */
        if(last_board_star.length() > 0) {
            // Cleared only when there are new posts, so an empty list keeps whatever the body held
            // before.
            activity._baseStarRoomBody.removeAllViews();
        }

        for(int i=0; i<last_board_star.length(); i++) {
            JSONObject json = JsonUtil.getJSONObject(last_board_star, i);
            ItemStarRoom item = new ItemStarRoom(activity);
            item.setData(json);

            // Hides the divider under the last row only; with three posts, that is index 2.
            if(i == (last_board_star.length()-1)) {
                item.setVisibleRowLine(false);
            }

            // Each row gets its own listener holding that row's JSON.
            item.setOnClickViewListener(new StarRoomItemClickListener(activity, json));
            activity._baseStarRoomBody.addView(item);
        }

        int rank =0;
        String desc;
        // A missing rank shows as 0. Example: rank 3 gives the period label, a colon, then 3
        // inside a red font tag followed by the rank suffix.
        rank = JsonUtil.getInteger(vote_artist, "rank", 0);
        desc = String.format("%s : <font color='red'>%s</font>위", JsonUtil.getString(vote_artist, "year_month", ""), String.valueOf(rank));
        activity._btn01.setDesc(desc);

        rank = JsonUtil.getInteger(vote_artist_week, "rank", 0);
        desc = String.format("%s : <font color='red'>%s</font>위", JsonUtil.getString(vote_artist_week, "year_month_day", ""), String.valueOf(rank));
        activity._btn01_2.setDesc(desc);

        // The tile texts are strings with HTML font color tags; how they render is up to each
        // tile's setDesc.
        int cur_point_sum = JsonUtil.getInteger(donate_done, "donate_cur_point", 0);
        int counts = JsonUtil.getInteger(donate_done, "counts", 0);
        desc = String.format("<font color='red'>%s</font>P (<font color='red'>%s</font>회)", FormatUtil.toPriceFormat(cur_point_sum), String.valueOf(counts));
        activity._btn02.setDesc(desc);

        int cnt_all = JsonUtil.getInteger(board_cate1_info, "cnt_all", 0);
        int cnt     = JsonUtil.getInteger(board_cate1_info, "cnt", 0);
        desc = String.format("누적 : <font color='red'>%s</font>건, 이번달 : <font color='red'>%s</font>건", FormatUtil.toPriceFormat(cnt_all), FormatUtil.toPriceFormat(cnt));
        activity._btn03.setDesc(desc);

        cnt_all = JsonUtil.getInteger(board_cate2_info, "cnt_all", 0);
        cnt     = JsonUtil.getInteger(board_cate2_info, "cnt", 0);
        desc = String.format("누적 : <font color='red'>%s</font>건, 이번달 : <font color='red'>%s</font>건", FormatUtil.toPriceFormat(cnt_all), FormatUtil.toPriceFormat(cnt));
        activity._btn04.setDesc(desc);

        cnt_all = JsonUtil.getInteger(board_starroom, "cnt_all", 0);
        cnt     = JsonUtil.getInteger(board_starroom, "cnt", 0);
        desc = String.format("누적 : <font color='red'>%s</font>건, 이번달 : <font color='red'>%s</font>건", FormatUtil.toPriceFormat(cnt_all), FormatUtil.toPriceFormat(cnt));
        activity._btn05.setDesc(desc);

        desc = String.format("누적 : <font color='red'>%s</font>건", FormatUtil.toPriceFormat(artist_vod_cnt));
        activity._btn06.setDesc(desc);

        // Panels are paired with lists as described in the activity's field comments, and each
        // also gets the nickname read in init.
        activity._item_rank_05.setData(top_cheerup_list, activity._myNick);
        activity._item_rank_06.setData(top_gallery_list, activity._myNick);
        activity._item_rank_01.setData(top_starroom_list, activity._myNick);
        activity._item_rank_02.setData(top_vod_list, activity._myNick);
        activity._item_rank_03.setData(top_vote_list, activity._myNick);
        activity._item_rank_04.setData(top_donatelist, activity._myNick);
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // On failure the screen stays as the previous reply left it.
        ProgressDialog.dismiss(dialog);
    }
}
