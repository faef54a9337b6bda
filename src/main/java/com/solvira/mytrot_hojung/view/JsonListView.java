package com.solvira.mytrot_hojung.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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
 * What GListView and GMultiListView share: a ListView over a list of JSON items, with a no-data
 * view and the top/bottom state that the screens' scroll handlers read.
 */
public abstract class JsonListView<A extends JsonListView.JsonAdapter> extends ListView {

	/**
	 * Set by onScroll: true when the last row is on screen and the list has data items, once for
	 * each length of the list (again after removeAll), so each page is asked for once however often
	 * the list is laid out while it is on its way.
	 */
	public boolean mIsBottom = false;
	public boolean mIsTop = true;

	/** The data count the bottom was last reported at; -1 when not since removeAll. */
	private int mBottomCount = -1;

	public View mNoData = null;

	public JsonListView(Context context) {
		super(context);
	}

	public JsonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof JsonAdapter)
			((JsonAdapter) adapter).mListView = this;
		super.setAdapter(adapter);
	}

	/**
	 * The data adapter, without the header wrapper ListView puts around it; null before one is
	 * set. ListView's data observer also reads the count through this (see
	 * JsonAdapter.notifyDataSetChanged).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public A getAdapter() {
		ListAdapter adapter = super.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		return (A) adapter;
	}

	public void addItems(JSONArray array) {
		if (array == null)
			return;

		A adapter = getAdapter();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null)
				adapter.mList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	public void removeAll() {
		A adapter = getAdapter();
		if (adapter == null)
			return;

		adapter.mList.clear();
		mBottomCount = -1;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Data items only; ListView's getCount() counts rows and headers.
	 */
	public int getCountAll() {
		A adapter = getAdapter();
		return adapter == null ? 0 : adapter.mList.size();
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
		int count = getCountAll();
		mIsBottom = count > 0 && count != mBottomCount && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (mIsBottom)
			mBottomCount = count;
	}

	public abstract static class JsonAdapter extends BaseAdapter {
		public List<JSONObject> mList = new ArrayList<JSONObject>();
		ListView mListView;
		private int mFixedViews = 0;

		/** The rows the items make, headers left out. */
		protected abstract int getRowCount();

		@Override
		public int getCount() {
			return getRowCount() + mFixedViews;
		}

		/**
		 * ListView's own data observer takes the list's new count from getAdapter(), which is
		 * this adapter without the header wrapper: while the observers run, the count includes
		 * the list's headers and footers, as the wrapper's does.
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
		public long getItemId(int position) {
			return position;
		}
	}
}
