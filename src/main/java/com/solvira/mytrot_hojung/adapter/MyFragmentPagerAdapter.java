/*
 * Pager adapter backed by a public fragment list, where position n returns the n-th fragment and
 * the page count is the list's size.
 */
package com.solvira.mytrot_hojung.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Callers fill this list before calling setAdapter(); page order follows insertion order, so
	 * tab indexes must match it.
	 */
	public List<Fragment> mFragments = new ArrayList<>();

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
