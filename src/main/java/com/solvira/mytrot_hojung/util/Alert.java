package com.solvira.mytrot_hojung.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solvira.mytrot_hojung.common.InterfaceSet;

/**
 * Message and choice dialogs. _closeListener hears every close: for buttons `which` is the button's
 * 1-based place in the array; for a selection list it is the 0-based item; Back gives 0 on a message
 * and -1 on a selection list.
 */
public class Alert {
	public InterfaceSet.OnCloseListener _closeListener = null;

	public void setOnCloseListener(InterfaceSet.OnCloseListener listener) {
		_closeListener = listener;
	}

	public void showAlert(Context ctx, String msg) {
		showAlert(ctx, msg, true, "확인");
	}

	/** cancelable false: only the buttons close it. No buttons gives a single "확인". */
	public void showAlert(Context ctx, String msg, boolean cancelable, String... buttons) {
		if (buttons == null || buttons.length == 0)
			buttons = new String[]{"확인"};
		makeDialog(ctx, null, msg, null, cancelable, new InterfaceSet.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				dialog.dismiss();
				fireClose(dialog, which);
			}
		}, buttons);
	}

	public void showSeletItem(Context ctx, String[] items) {
		AlertDialog dialog = new AlertDialog.Builder(ctx)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						fireClose(dialog, which);
					}
				}).create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				fireClose(dialog, -1);
			}
		});
		dialog.show();
	}

	/** length 2 or more: a long toast; 1: a short one. */
	public static void toast(Context ctx, String msg, int length) {
		Toast.makeText(ctx, msg, length >= 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	protected void fireClose(DialogInterface dialog, int which) {
		if (_closeListener != null)
			_closeListener.onClose(dialog, which);
	}

	/**
	 * Shows a dialog with an optional title, message and content view, then a row of buttons in array
	 * order. Pressing button i hands (dialog, i + 1) to onButton, which decides whether to close;
	 * Back (when cancelable) hands it (dialog, 0) after the dialog has closed.
	 */
	protected AlertDialog makeDialog(Context ctx, String title, String msg, View content, boolean cancelable,
								  final InterfaceSet.OnCloseListener onButton, String... buttons) {
		LinearLayout body = new LinearLayout(ctx);
		body.setOrientation(LinearLayout.VERTICAL);
		if (content != null)
			body.addView(content);
		LinearLayout row = new LinearLayout(ctx);
		body.addView(row);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(body).setCancelable(cancelable);
		if (title != null)
			builder.setTitle(title);
		if (msg != null)
			builder.setMessage(msg);
		final AlertDialog dialog = builder.create();

		for (int i = 0; i < buttons.length; i++) {
			final int which = i + 1;
			Button btn = new Button(ctx);
			btn.setText(buttons[i]);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButton.onClose(dialog, which);
				}
			});
			row.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				onButton.onClose(d, 0);
			}
		});
		dialog.show();
		return dialog;
	}
}
