/*
 * Closes the trade screen when the success alert closes, whatever result it reports, by finishing
 * the activity held by the response.
 */
package com.solvira.mytrot_hojung.atv.etc;

import android.content.DialogInterface;

import com.solvira.mytrot_hojung.common.InterfaceSet;

public class AtvTradeHeartCloseListener implements InterfaceSet.OnCloseListener {
	final AtvTradeHeartResponse response;

	public AtvTradeHeartCloseListener(AtvTradeHeartResponse response) {
		this.response = response;
	}
	@Override
	public void onClose(DialogInterface dialog, int result) {
		response.trade.finish();
	}
}
