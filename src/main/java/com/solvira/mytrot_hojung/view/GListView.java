package com.solvira.mytrot_hojung.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * ListView of JSON rows: each row inflates one layout and is bound by the screen's IMakeView.
 */
public class GListView extends JsonListView<GListView.GListAdapter> {

	public interface IMakeView {
		View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent);
	}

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
		setAdapter(new GListAdapter(getContext(), rowLayout, mv));
	}

	/**
	 * The row at a data index (headers not counted).
	 */
	public JSONObject getItem(int dataIndex) {
		return getAdapter().getItem(dataIndex);
	}

	public static class GListAdapter extends JsonListView.JsonAdapter {
		public Context mContext;
		public int mResourceID;
		public IMakeView mMv;

		public GListAdapter(Context context, int resourceID, IMakeView mv) {
			mContext = context;
			mResourceID = resourceID;
			mMv = mv;
		}

		@Override
		protected int getRowCount() {
			return mList.size();
		}

		@Override
		public JSONObject getItem(int position) {
			return mList.get(position);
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
