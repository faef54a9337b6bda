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
 * ListView of JSON rows: each row inflates one layout and is bound by the screen's IMakeView.
 */
public class GListView extends ListView {

	public interface IMakeView {
		View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

	/**
	 * Set by onScroll: true when the last row is on screen and the list has data rows.
	 */
	public boolean mIsBottom = false;
	public boolean mIsTop = true;

	public View mNoData = null;

	public GListView(Context context) {
		super(context);
	}

	public GListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the adapter for the row layout and sets it; header views added before stay on top.
	 */
	public void setViewMaker(int rowLayout, IMakeView mv) {
		GListAdapter adapter = new GListAdapter(getContext(), rowLayout, mv);
		adapter.mListView = this;
		setAdapter(adapter);
	}

	/**
	 * The data adapter, without the header wrapper ListView puts around it; null before
	 * setViewMaker. ListView's data observer also reads the count through this (see
	 * GListAdapter.notifyDataSetChanged).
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
		// A page that adds nothing leaves the list as it is: laying it out again would report its
		// bottom to the screen's scroll handler, which asks for the next page again.
		if (adapter.mList.size() > before)
			adapter.notifyDataSetChanged();
	}

	public void removeAll() {
		GListAdapter adapter = getAdapter();
		if (adapter == null)
			return;

		adapter.mList.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Data rows only; ListView's getCount() also counts the headers.
	 */
	public int getCountAll() {
		GListAdapter adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * The row at a data index (headers not counted).
	 */
	public JSONObject getItem(int dataIndex) {
		return getAdapter().getItem(dataIndex);
	}

	public void setNoData(View noData) {
		mNoData = noData;
	}

	public void setNoDataVisibility(boolean isVisible) {
		if (mNoData != null)
			mNoData.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Callers forward their own OnScrollListener's event here, then read mIsTop and mIsBottom.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mIsTop = firstVisibleItem == 0;
		mIsBottom = getCountAll() > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	public static class GListAdapter extends BaseAdapter {
		public Context mContext;
		public int mResourceID;
		public IMakeView mMv;
		public List<JSONObject> mList = new ArrayList<JSONObject>();
		GListView mListView;
		private int mFixedViews = 0;

		public GListAdapter(Context context, int resourceID, IMakeView mv) {
			mContext = context;
			mResourceID = resourceID;
			mMv = mv;
		}

		@Override
		public int getCount() {
			return mList.size() + mFixedViews;
		}

		/**
		 * ListView's own data observer takes the list's new count from GListView.getAdapter(),
		 * which is this adapter without the header wrapper: while the observers run, the count
		 * includes the list's headers and footers, as the wrapper's does.
		 */
		@Override
		public void notifyDataSetChanged() {
			mFixedViews = mListView == null ? 0 : mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
			try {
				super.notifyDataSetChanged();
			} finally {
				mFixedViews = 0;
			}
		}

		@Override
		public JSONObject getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void remove(JSONObject item) {
			mList.remove(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(mResourceID, parent, false);

			return mMv.makeView(this, position, convertView, parent);
		}
	}
}
