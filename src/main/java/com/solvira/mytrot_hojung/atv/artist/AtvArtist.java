/*
 * First bottom-menu screen, with two swipeable tabs: all videos (a FrgTrot with no artist) and the
 * artist list (FrgArtist). Tab labels and pager fragments are added in the same order, so a tab
 * index is also a fragment index. Tapping a tab moves the pager and refreshes the chosen fragment.
 * Swiping moves the tab highlight and records the position in _selectedIndex.
 */
package com.solvira.mytrot_hojung.atv.artist;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.adapter.MyFragmentPagerAdapter;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.artist.FrgArtist;
import com.solvira.mytrot_hojung.frg.artist.FrgTrot;
import com.solvira.mytrot_hojung.view.SlideTabView;

import org.json.JSONObject;

/**
 * @brief 영상 화면 (하단 메뉴 1): 전체 영상, 가수별 영상 탭
 */
public class AtvArtist extends AtvBase {
	public int _selectedIndex;
	public MyFragmentPagerAdapter _adapter		= null;
	public SlideTabView _slideTab				= null;
	public ViewPager _pager						= null;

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
		// Set in init() so that AtvBase marks menu button 1 as selected afterwards; _canFinish
		// makes back close the app.
		_menuIndex = 1;
		_canFinish = true;

		_txtTopTitle.setText("영상");
		// Top-level screen, so it has no back button.
		_btnTopBack.setVisibility(View.GONE);

		_adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		// 탭 순서와 프래그먼트 순서가 같아야 한다.
		_slideTab.setTabViewCount(2);
		_slideTab.addTab("영상");
		_slideTab.addTab("가수");
		_slideTab.setTabOn(0);

		FrgTrot frgTrot = new FrgTrot();
		frgTrot._artist_no = -1;		// 전체 영상
		FrgArtist frgArtist = new FrgArtist();

		_adapter.mFragments.add(frgTrot);
		_adapter.mFragments.add(frgArtist);
		_pager.setAdapter(_adapter);
		_pager.setCurrentItem(0);
	}

	@Override
	public void configureListener() {
		_slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View view, int index, JSONObject json) {
				_pager.setCurrentItem(index);
				_slideTab.setTabOn(index);
				// The cast relies on every page added in init() being a FrgBase; refresh() is
				// called even when the tapped tab is already showing.
				FrgBase frg = (FrgBase)_adapter.mFragments.get(index);
				if(frg != null) {
					frg.refresh();
				}
			}
		});

		_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step when the user swipes instead of tapping.
				_selectedIndex = position;
				_slideTab.setTabOn(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
}
