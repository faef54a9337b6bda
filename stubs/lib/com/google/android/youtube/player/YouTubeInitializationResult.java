package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the player host is
 * not available here). The app reads toString(), ordinal() and getErrorDialog.
 */
public enum YouTubeInitializationResult {
	SUCCESS,
	SERVICE_MISSING;

	/**
	 * A dialog telling the user the player could not start; null for SUCCESS.
	 */
	public Dialog getErrorDialog(Activity activity, int requestCode) {
		if (this == SUCCESS)
			return null;

		return new AlertDialog.Builder(activity)
				.setMessage("동영상 플레이어를 사용할 수 없습니다. (" + name() + ")")
				.setPositiveButton("확인", null)
				.create();
	}
}
