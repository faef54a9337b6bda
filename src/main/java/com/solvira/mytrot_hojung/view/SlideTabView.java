package com.solvira.mytrot_hojung.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.solvira.mytrot_hojung.common.InterfaceSet;
import com.solvira.mytrot_hojung.widget.ItemTabButton;

import java.util.ArrayList;

/**
 * Horizontal strip of ItemTabButton cells sharing the width (setTabViewCount cells across). A tap
 * reports the tab index to the OnClickJsonListener; the screen moves its pager and calls setTabOn.
 */
public class SlideTabView extends LinearLayout {

	public int mTabViewCount = 0;
	public ArrayList<ItemTabButton> mTabs = new ArrayList<ItemTabButton>();
	public InterfaceSet.OnClickJsonListener mOnClickJsonListener = null;

	public SlideTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SlideTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Called before addTab: how many cells share the strip's width.
	 */
	public void setTabViewCount(int count) {
		mTabViewCount = count;
		setWeightSum(count);
	}

	/**
	 * Adds the next tab; its index is the number of tabs added before it. Titles may hold "\n".
	 */
	public void addTab(String title) {
		ItemTabButton tab = new ItemTabButton(getContext());
		tab.setIndex(mTabs.size());
		tab.setTitle(title);
		tab.setSelected(false);
		tab.setOnClickViewListener(new InterfaceSet.OnClickViewListener() {
			@Override
			public void onClick(View v, int position) {
				if (mOnClickJsonListener != null)
					mOnClickJsonListener.onClick(v, position, null);
			}
		});

		mTabs.add(tab);
		addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * Selects the tab at index and unselects the others.
	 */
	public void setTabOn(int index) {
		for (int i = 0; i < mTabs.size(); i++)
			mTabs.get(i).setSelected(i == index);
	}

	public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener listener) {
		mOnClickJsonListener = listener;
	}
}
