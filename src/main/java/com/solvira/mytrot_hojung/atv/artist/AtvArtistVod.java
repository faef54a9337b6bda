/*
 * Shows one artist's video list by reusing the atv_artist layout, with its tab strip and bottom
 * bar hidden and a single FrgTrot page. The artist number and title come from intent extras read
 * in getBundle(), before init() builds the page.
 */
package com.solvira.mytrot_hojung.atv.artist;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.adapter.MyFragmentPagerAdapter;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.frg.artist.FrgTrot;
import com.solvira.mytrot_hojung.view.SlideTabView;

/**
 * @brief 가수 한 명의 영상 목록 (FrgArtist 의 행에서 열림)
 */
public class AtvArtistVod extends AtvBase {
	public MyFragmentPagerAdapter _adapter		= null;
	public SlideTabView _slideTab				= null;
	public ViewPager _pager						= null;

	public int _artist_no						= -1;
	public String _title						= "";

	@Override
	public boolean getBundle() {
		// A missing extra leaves -1, the same value AtvArtist uses for its all-videos list.
		_artist_no = getIntent().getIntExtra("EXTRAS_ARTIST_NO", -1);
		_title = getIntent().getStringExtra("EXTRAS_TITLE");
		return true;
	}

	@Override
	public void setView() {
		setView(R.layout.atv_artist);
	}

	@Override
	public void findView() {
		_slideTab = findViewById(R.id.slideTab);
		_pager = findViewById(R.id.pager);
	}

	@Override
	public void init() {
		_txtTopTitle.setText(_title);
		// _menuIndex stays -1 and _canFinish stays false, so back returns to the screen that
		// opened this one.
		_baseTopBottom.setVisibility(View.GONE);
		_slideTab.setVisibility(View.GONE);		// 탭 없이 영상 목록 하나

		FrgTrot frgTrot = new FrgTrot();
		frgTrot._artist_no = _artist_no;

		_adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
		_adapter.mFragments.add(frgTrot);
		_pager.setAdapter(_adapter);
	}

	@Override
	public void configureListener() {
	}
}
