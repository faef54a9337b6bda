package com.solvira.mytrot_hojung.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * ListView whose rows each hold several JSON items (setRowItemCounts), e.g. a grid of 3 pictures
 * per row. The row layout and maker are set through mResourceID/mMv or setResourceID/setDelegate.
 */
public class GMultiListView extends JsonListView<GMultiListView.GListAdapter> {

	public interface IMakeView {
		View makeView(GMultiListView.GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	public int mResourceID = 0;
	public IMakeView mMv = null;
	public int mRowItemCounts = 1;

	public GMultiListView(Context context) {
		super(context);
		setAdapter(new GListAdapter());
	}

	public GMultiListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new GListAdapter());
	}

	public void setRowItemCounts(int count) {
		mRowItemCounts = count;
		getAdapter().notifyDataSetChanged();
	}

	public void setResourceID(int resourceID) {
		mResourceID = resourceID;
	}

	public void setDelegate(IMakeView mv) {
		mMv = mv;
	}

	public boolean isBottom() {
		return mIsBottom;
	}

	public class GListAdapter extends JsonListView.JsonAdapter {
		/**
		 * Rows: e.g. 7 items at 3 per row give 3 rows.
		 */
		@Override
		protected int getRowCount() {
			return (mList.size() + mRowItemCounts - 1) / mRowItemCounts;
		}

		/**
		 * The items of one row, at most mRowItemCounts; only the last row may be shorter.
		 */
		@Override
		public ArrayList<JSONObject> getItem(int position) {
			int start = position * mRowItemCounts;
			int end = Math.min(start + mRowItemCounts, mList.size());
			return new ArrayList<JSONObject>(mList.subList(start, end));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(mResourceID, parent, false);

			return mMv.makeView(this, position, convertView, parent);
		}
	}
}
