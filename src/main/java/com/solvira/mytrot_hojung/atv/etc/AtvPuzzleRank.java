/*
 * Shows puzzle game rankings on two swipeable pages, an overall ranking and the user's own record,
 * each an FrgPuzzleRank given its mode through _type. The tab strip and the pager are kept in step
 * both ways: tapping a tab moves the pager, highlights the tab and refreshes that page's fragment,
 * while swiping sets the highlighted tab and _selectedIndex. Tab index and fragment index must
 * match, since a tab's index is used directly to look up _adapter.mFragments.
 */
package com.solvira.mytrot_hojung.atv.etc;

import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.adapter.MyFragmentPagerAdapter;
import com.solvira.mytrot_hojung.atv.AtvBase;
import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.puzzle.FrgPuzzleRank;
import com.solvira.mytrot_hojung.view.SlideTabView;

import org.json.JSONObject;

public class AtvPuzzleRank extends AtvBase {
    public SlideTabView _slideTab = null;
    public ViewPager _pager = null;

    @Override public void setView() { setView(R.layout.atv_puzzle_rank); }

    @Override
    public void findView(){
        _slideTab = findViewById(R.id.slideTab);
        _pager = findViewById(R.id.pager);
    }

    @Override
    public void configureListener(){
        // The top-right button calls showPopSearch.
        _btnTopRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopSearch();
            }
        });

        _slideTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                } else if(event.getAction() == MotionEvent.ACTION_MOVE){
                }
                // Returning false leaves the touch unconsumed, so the tab view's own touch
                // handling still runs.
                return false;
            }
        });
        _slideTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View v, int index, JSONObject o) {
                _pager.setCurrentItem(index);
                _slideTab.setTabOn(index);
                // The fragment at the tapped index is refreshed on every tap, even when its page
                // is already showing.
                FrgBase frg = (FrgBase)_adapter.mFragments.get(index);
                if(frg != null) {
                    frg.refresh();
                }
            }
        });
        _pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrollStateChanged(int arg0) { }
            @Override public void onPageScrolled(int arg0, float arg1, int arg2) { }
            @Override public void onPageSelected(int arg0) {
                // setCurrentItem from a tab tap also reaches here when the page changes, so
                // _selectedIndex tracks both taps and swipes.
                _selectedIndex = arg0;
                _slideTab.setTabOn(arg0);
            }
        });
    }

    @Override
    public void init(){
        _txtTopTitle.setText("퍼즐 게임 순위");
        _baseTopBottom.setVisibility(View.GONE);

        _adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

        // Tab 0 is the overall ranking and tab 1 the user's record, the same order in which the
        // fragments are added below.
        _slideTab.setTabViewCount(2);
        _slideTab.addTab("전체 순위");
        _slideTab.addTab("내 기록");

        _slideTab.setTabOn(0);

        FrgPuzzleRank frg01 = new FrgPuzzleRank();
        FrgPuzzleRank frg02 = new FrgPuzzleRank();
        frg01._type = "RANK";
        frg02._type = "MY";

        // Both fragments are added before setAdapter, so the pager has two pages when it is
        // attached.
        _adapter.mFragments.add(frg01);
        _adapter.mFragments.add(frg02);

        _pager.setAdapter(_adapter);
        _pager.setCurrentItem(0);
    }

    /**
     * Created in init; the tab listener reads its fragment list, so init has to run before any tab
     * tap.
     */
    public MyFragmentPagerAdapter _adapter = null;
    public int _selectedIndex = 0;
}
