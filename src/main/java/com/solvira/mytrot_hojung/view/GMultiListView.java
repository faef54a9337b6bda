package com.solvira.mytrot_hojung.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView whose rows each hold several JSON items (setRowItemCounts), e.g. a grid of 3 pictures
 * per row. The row layout and maker are set through mResourceID/mMv or setResourceID/setDelegate.
 */
public class GMultiListView extends ListView {

	public interface IMakeView {
		View makeView(GMultiListView.GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	public int mResourceID = 0;
	public IMakeView mMv = null;
	public int mRowItemCounts = 1;

	public View mNoData = null;

	public boolean mIsBottom = false;
	public boolean mIsTop = true;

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

	/**
	 * The row adapter, without the header wrapper ListView puts around it. ListView's data
	 * observer also reads the count through this (see GListAdapter.notifyDataSetChanged).
	 */
	@Override
	public GListAdapter getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return (GListAdapter) adapter;
	}

	public void addItems(JSONArray array) {
		if (array == null)
			return;

		GListAdapter adapter = getAdapter();
		int before = adapter.mList.size();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null)
				adapter.mList.add(item);
		}
		// As in GListView: a page that adds nothing doesn't lay the list out again.
		if (adapter.mList.size() > before)
			adapter.notifyDataSetChanged();
	}

	public void removeAll() {
		GListAdapter adapter = getAdapter();
		adapter.mList.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Data items, not rows.
	 */
	public int getCountAll() {
		return getAdapter().mList.size();
	}

	public void setNoData(View noData) {
		mNoData = noData;
	}

	public void setNoDataVisibility(boolean isVisible) {
		if (mNoData != null)
			mNoData.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Callers forward their own OnScrollListener's event here, then ask isBottom().
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mIsTop = firstVisibleItem == 0;
		mIsBottom = getCountAll() > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	public boolean isBottom() {
		return mIsBottom;
	}

	public class GListAdapter extends BaseAdapter {
		public List<JSONObject> mList = new ArrayList<JSONObject>();
		private int mFixedViews = 0;

		/**
		 * Rows: e.g. 7 items at 3 per row give 3 rows (plus the headers and footers while the
		 * observers run, as in GListView).
		 */
		@Override
		public int getCount() {
			return (mList.size() + mRowItemCounts - 1) / mRowItemCounts + mFixedViews;
		}

		@Override
		public void notifyDataSetChanged() {
			mFixedViews = getHeaderViewsCount() + getFooterViewsCount();
			try {
				super.notifyDataSetChanged();
			} finally {
				mFixedViews = 0;
			}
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(mResourceID, parent, false);

			return mMv.makeView(this, position, convertView, parent);
		}
	}
}
