/*
 * Fan certificate screen built from intent extras and the cached member record. It shows the
 * artist name, an optional artist image, a sentence pairing the member's nickname with the artist,
 * and a date. The date is today, or one day earlier when EXTRAS_TYPE is "yesterday". Apart from
 * the image load, no network request is made.
 */
package com.solvira.mytrot_hojung.atv.etc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.util.FormatUtil;
import com.solvira.mytrot_hojung.util.SPUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * @brief 팬 인증서: 고른 가수와 날짜(오늘/어제), 내 닉네임
 */
public class AtvCertification extends AtvBase {
	public ImageView _img01				= null;
	public TextView _txtArtist			= null;
	public TextView _txtDesc			= null;
	public TextView _txtDate			= null;

	public int _artist_no				= -1;
	public String _artist_name			= "";
	public String _url					= "";
	public String _type					= "today";	// today, yesterday

	@Override
	public boolean getBundle() {
		_artist_no = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
		_artist_name = getIntent().getStringExtra("EXTRAS_ARTIST_NAME");
		_url = getIntent().getStringExtra("EXTRAS_URL");
		// A missing extra sets _type to null, which the check in init() treats like "today".
		_type = getIntent().getStringExtra("EXTRAS_TYPE");
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_certification);
	}

	@Override
	public void findView() {
		_img01 = findViewById(R.id.img01);
		_txtArtist = findViewById(R.id.txtArtist);
		_txtDesc = findViewById(R.id.txtDesc);
		_txtDate = findViewById(R.id.txtDate);
	}

	@Override
	public void init() {
		_txtTopTitle.setText("팬 인증서");
		_baseTopBottom.setVisibility(View.GONE);

		JSONObject user = SPUtil.getInstance().readJSONObject(this, "spu.pn.user", "SPU_K_USER_INFO");
		String nick = JsonUtil.getString(user, "nick");

		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year boundaries, so on the first of a month the date
		// becomes the last day of the previous month.
		if("yesterday".equals(_type)) calendar.add(Calendar.DATE, -1);
		// Formatted in the device's default time zone and locale.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

		_txtArtist.setText(_artist_name);
		_txtDesc.setText(String.format("%s 님은 %s 님의 팬임을 인증합니다.", nick, _artist_name));
		_txtDate.setText(date);

		// With no URL, the ImageView keeps whatever the layout gives it.
		if(!FormatUtil.isNullorEmpty(_url)) {
			Picasso.with(this).load(_url).fit().placeholder(R.drawable.img_noimg).into(_img01);
		}
	}

	@Override
	public void configureListener() {
	}
}
