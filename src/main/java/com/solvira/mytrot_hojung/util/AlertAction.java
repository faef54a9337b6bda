package com.solvira.mytrot_hojung.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;

/** A result popup with a picture: a title, the message, the picture and "확인" (closes with 1). */
public class AlertAction extends Alert {
	public AlertDialog _dialog = null;
	public ImageView _imgAction = null;

	public void showAlertAction(Context ctx, String title, String msg, int drawableRes) {
		show(ctx, title, msg);
		_imgAction.setImageResource(drawableRes);
		_imgAction.setVisibility(View.VISIBLE);
	}

	/** The heart draw popup, waiting for showImageList to show what was drawn. */
	public void showAlertAction(Context ctx) {
		show(ctx, "하트 뽑기", "하트를 뽑고 있습니다.");
	}

	/** Shows the hearts drawn in the popup opened by showAlertAction(ctx). */
	public void showImageList(int heartAmount) {
		_imgAction.setImageResource(R.drawable.ic_heart_10);
		_imgAction.setVisibility(View.VISIBLE);
		_dialog.setMessage("하트 " + FormatUtil.toPriceFormat(heartAmount) + "개를 받았습니다.");
	}

	private void show(Context ctx, String title, String msg) {
		_imgAction = new ImageView(ctx);
		_imgAction.setAdjustViewBounds(true);
		_imgAction.setVisibility(View.GONE);
		_dialog = makeDialog(ctx, title, msg, _imgAction, true, new InterfaceSet.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				dialog.dismiss();
				fireClose(dialog, which);
			}
		}, "확인");
	}
}
