package com.solvira.mytrot_hojung.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The loading spinner shown while a server call runs. */
public class ProgressDialog {
	public static Dialog show(Context ctx, String message) {
		return show(ctx, message, true);
	}

	/** cancelable false: Back does not close it (write actions). Returns null without a context. */
	public static Dialog show(Context ctx, String message, boolean cancelable) {
		if (ctx == null)
			return null;
		LinearLayout body = new LinearLayout(ctx);
		body.setOrientation(LinearLayout.VERTICAL);
		body.addView(new ProgressBar(ctx));
		if (!FormatUtil.isNullorEmpty(message)) {
			TextView txt = new TextView(ctx);
			txt.setText(message);
			body.addView(txt);
		}
		Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(body);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Takes null, an already closed dialog, or one whose activity is gone. */
	public static void dismiss(Dialog dialog) {
		if (dialog == null)
			return;
		try {
			if (dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
