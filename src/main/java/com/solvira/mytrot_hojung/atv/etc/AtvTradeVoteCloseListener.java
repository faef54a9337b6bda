/*
 * Closes the trade screen when the success alert closes, whatever result it reports, by finishing
 * the activity held by the response.
 */
package com.solvira.mytrot_hojung.atv.etc;

import android.content.DialogInterface;

import com.solvira.mytrot_hojung.common.InterfaceSet;

public class AtvTradeVoteCloseListener implements InterfaceSet.OnCloseListener {
	final AtvTradeVoteResponse response;

	public AtvTradeVoteCloseListener(AtvTradeVoteResponse response) {
		this.response = response;
	}
	@Override
	public void onClose(DialogInterface dialog, int result) {
		response.trade.finish();
	}
}
