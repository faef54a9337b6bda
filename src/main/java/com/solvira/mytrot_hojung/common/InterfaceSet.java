/*
 * Groups the callback interfaces the screens share: alert close, row clicks by position or with
 * JSON, a close carrying a string, ad completion, and the ad manager's hooks for active ad text
 * and synced vote and point totals.
 */
package com.solvira.mytrot_hojung.common;

import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

public class InterfaceSet {
	public interface OnCloseListener {
		void onClose(DialogInterface dialog, int which);
	}

	public interface OnClickViewListener {
		void onClick(View v, int position);
	}

	public interface OnClickJsonListener {
		void onClick(View v, int index, JSONObject json);
	}

	public interface OnStringListener {
		void onClose(DialogInterface dialog, int which, String message);
	}

	public interface OnAdCompleteListener {
		void onAdClose();
	}

	public interface OnAdFullManagerListener {
		void setActiveAdText(Constants.enum_ad ad, boolean isActive);

		void setVotePointSync(JSONObject user, int amount_ticket_ad, double point_amount);
	}
}
