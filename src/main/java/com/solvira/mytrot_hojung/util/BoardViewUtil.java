/*
 * Fills a post header from one JSONObject that the caller also holds: three optional images,
 * author line, date, content, view and download counts, then the heart and like count. When likes
 * are enabled, a click sends the like request without waiting, flips is_ilike and like_cnt in that
 * same object, and calls setViewEvent again so the header redraws from the changed values. Nothing
 * is kept in fields; all state lives in the post object and the header's views.
 */
package com.solvira.mytrot_hojung.util;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.network.APIClient;
import com.solvira.mytrot_hojung.network.APIInterface;
import com.solvira.mytrot_hojung.network.CustomJsonHttpResponseHandler;
import com.solvira.mytrot_hojung.view.GListView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import retrofit2.Call;

/** Binds a star-room post (boardStar_view's view_data) to the row_star_info header. */
public class BoardViewUtil {
	/**
	 * Fills the header from the post. With isLikeEvent, a tap on the heart or the like count toggles
	 * the member's like: boardStar_inc_like is sent (its reply is not waited for, as in the post list),
	 * and the post's is_ilike and like_cnt change at once so the caller hands them back.
	 */
	public void setViewEvent(final Context ctx, final JSONObject post, final View header, final GListView.GListAdapter adapter,
							 final boolean isLikeEvent, final String artistBoardId) {
		// Keys and view ids are paired by index, so an extra image slot needs an entry in both
		// arrays.
		String[] imgKeys = {"img01", "img02", "img03"};
		int[] imgIds = {R.id.img01, R.id.img02, R.id.img03};
		for (int i = 0; i < imgKeys.length; i++) {
			ImageView img = header.findViewById(imgIds[i]);
			// A missing or JSON-null key gives "", which getStringUrl leaves empty, so that slot
			// is hidden.
			String url = JsonUtil.getStringUrl(post, imgKeys[i]);
			if (FormatUtil.isNullorEmpty(url)) {
				img.setVisibility(View.GONE);
			} else {
				img.setVisibility(View.VISIBLE);
				Picasso.with(ctx).load(url).placeholder(R.drawable.img_noimg).into(img);
			}
		}

		// member_info may be absent; getString then falls back to the post's own nick and lv, and
		// to "" when both are missing.
		JSONObject member = JsonUtil.getJSONObject(post, "member_info");
		String nick = JsonUtil.getString(member, "nick", JsonUtil.getString(post, "nick"));
		String lv = JsonUtil.getString(member, "lv", JsonUtil.getString(post, "lv"));
		((TextView) header.findViewById(R.id.txtNick)).setText(nick + " Lv." + lv);
		((TextView) header.findViewById(R.id.txtDate)).setText(FormatUtil.convertDateAmPm(JsonUtil.getString(post, "reg_dttm"), "yyyy-MM-dd a hh:mm"));
		((TextView) header.findViewById(R.id.txtContent)).setText(Html.fromHtml(FormatUtil.replaceTag(JsonUtil.getString(post, "cont"))));
		((TextView) header.findViewById(R.id.txtRead)).setText("조회 " + FormatUtil.toPriceFormat(JsonUtil.getString(post, "read_cnt")));
		((TextView) header.findViewById(R.id.txtDownload)).setText("다운로드 " + FormatUtil.toPriceFormat(JsonUtil.getString(post, "download_cnt")));

		TextView txtLike = header.findViewById(R.id.txtLike);
		ImageView imgHeart = header.findViewById(R.id.imgHeart);
		// toPriceFormat turns a missing count into "0" and 1234 into "1,234".
		txtLike.setText("좋아요 " + FormatUtil.toPriceFormat(JsonUtil.getString(post, "like_cnt")));
		imgHeart.setImageResource(JsonUtil.getInteger(post, "is_ilike") > 0 ? R.drawable.bt_heart_on : R.drawable.bt_heart_off);

		if (!isLikeEvent)
			return;
		View.OnClickListener onLike = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Call<JsonObject> call = APIClient.getClient().create(APIInterface.class)
						.boardStar_inc_like(SPUtil.getInstance().getUserNoEnc(ctx), JsonUtil.getInteger(post, "no"), artistBoardId);
				// Both callbacks are empty, so the local change below stands whatever the server
				// answers.
				call.enqueue(new CustomJsonHttpResponseHandler(ctx, call.toString()) {
					@Override
					public void onFailure(Call<JsonObject> call, Throwable t) {
					}

					@Override
					public void onResponse(int code, String message, JSONObject json) {
					}
				});

				// Worked case: is_ilike 1 and like_cnt 10 become 0 and 9; a second tap gives 1 and
				// 10 again.
				boolean isLike = JsonUtil.getInteger(post, "is_ilike") > 0;
				JsonUtil.puts(post, "is_ilike", isLike ? 0 : 1);
				JsonUtil.puts(post, "like_cnt", JsonUtil.getInteger(post, "like_cnt") + (isLike ? -1 : 1));
				// Rebinding redraws the heart and count from the updated post and sets a fresh
				// listener on both views, replacing this one.
				setViewEvent(ctx, post, header, adapter, isLikeEvent, artistBoardId);
			}
		};
		// The heart and the count share one listener, so either tap toggles the same way.
		imgHeart.setOnClickListener(onLike);
		txtLike.setOnClickListener(onLike);
	}
}
