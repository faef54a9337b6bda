package com.solvira.mytrot_hojung.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.view.GListView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

/** Binds a video (artistvod_listing row) to a row_vod row; taps stay with the caller. */
public class VodBindUtil {
	/**
	 * Thumbnail "img_url", "title", "artist_name" and "play_cnt". list, position, adapter,
	 * currentPos and the last flag are what the callers hand over; the row needs none of them.
	 */
	public void setViewEvent(Context ctx, JSONObject row, JSONArray list, View rowView, int position,
							 GListView.GListAdapter adapter, int currentPos, boolean pFlag) {
		ImageView imgThumb = rowView.findViewById(R.id.imgThumb);
		String url = JsonUtil.getStringUrl(row, "img_url");
		if (FormatUtil.isNullorEmpty(url))
			imgThumb.setImageResource(R.drawable.img_noimg);
		else
			Picasso.with(ctx).load(url).placeholder(R.drawable.img_noimg).into(imgThumb);

		((TextView) rowView.findViewById(R.id.txtTitle)).setText(JsonUtil.getString(row, "title"));
		((TextView) rowView.findViewById(R.id.txtArtist)).setText(JsonUtil.getString(row, "artist_name"));
		((TextView) rowView.findViewById(R.id.txtPlayCount)).setText("재생 " + FormatUtil.toPriceFormat(JsonUtil.getString(row, "play_cnt")));
	}
}
