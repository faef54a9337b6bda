/*
 * One prize row: it inflates its layout into itself and keeps its three child views, then fills
 * them, with setRank picking one of five rank badges and setData setting the prize's name and
 * loading its picture.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * One prize of the draw (AtvEventPP header): the rank image and the prize's name and picture from
 * ppobkki_get_list data.bonus["N"].
 */
public class ItemPPRank extends LinearLayout {

	public ImageView _imgRank = null;
	public ImageView _imgPrize = null;
	public TextView _txtName = null;

	public ItemPPRank(Context context) {
		super(context);
		init();
	}

	public ItemPPRank(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this, so the three fields are set before setRank or setData can run.
	 */
	public void init() {
		inflate(getContext(), R.layout.item_pp_rank, this);

		_imgRank = (ImageView) findViewById(R.id.imgRank);
		_imgPrize = (ImageView) findViewById(R.id.imgPrize);
		_txtName = (TextView) findViewById(R.id.txtName);
	}

	public void setRank(int rank) {
		// A rank outside 1 to 5 leaves the rank image as the layout set it.
		switch (rank) {
			case 1: _imgRank.setImageResource(R.drawable.ic_draw_rank_1); break;
			case 2: _imgRank.setImageResource(R.drawable.ic_draw_rank_2); break;
			case 3: _imgRank.setImageResource(R.drawable.ic_draw_rank_3); break;
			case 4: _imgRank.setImageResource(R.drawable.ic_draw_rank_4); break;
			case 5: _imgRank.setImageResource(R.drawable.ic_draw_rank_5); break;
		}
	}

	public void setData(JSONObject object) {
		_txtName.setText(JsonUtil.getString(object, "name"));

		String img_url = JsonUtil.getStringUrl(object, "img_url");
		// With no img_url the prize image keeps what it showed; otherwise Picasso scales the
		// download to fit the view and shows img_noimg until it arrives.
		if (!FormatUtil.isNullorEmpty(img_url)) {
			Picasso.with(getContext()).load(img_url).fit().placeholder(R.drawable.img_noimg).into(_imgPrize);
		}
	}
}
