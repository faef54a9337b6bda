package com.solvira.mytrot_hojung.atv.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.frg.FrgBase;
import com.solvira.mytrot_hojung.frg.point.FrgPoint;
import com.solvira.mytrot_hojung.util.JsonUtil;
import com.solvira.mytrot_hojung.view.GListView;

/**
 * Vote history (더보기 → 투표 내역): hosts FrgPoint with _type "VOTE", for which the server lists
 * the member's votes; each row ends in its tickets ("3장").
 */
public class AtvMoreVote extends AtvMoreFrame {
	public AtvMoreVote() {
		super("투표 내역");
	}

	@Override
	public FrgBase createFragment(String type) {
		return new FrgVoteHistory();
	}

	/** FrgPoint whose rows show the tickets voted instead of points. */
	public static class FrgVoteHistory extends FrgPoint {
		public FrgVoteHistory() {
			_type = "VOTE";
		}

		@Override
		public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
			View row = super.makeView(adapter, position, convertView, parent);
			TextView txtPoint = row.findViewById(R.id.txtPoint);
			txtPoint.setText(JsonUtil.getInteger(adapter.getItem(position), "point_amount") + "장");
			return row;
		}
	}
}
