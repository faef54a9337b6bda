/*
 * Builds the report form from one radio button per REASONS entry plus a free-text field, and hands
 * it to Alert.makeDialog, whose button callback checks the choice before reporting it.
 */
package com.solvira.mytrot_hojung.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solvira.mytrot_hojung.common.InterfaceSet;

/**
 * The report popup: a reason to pick and an optional text. "신고하기" hands _stringListener the reason's
 * 0-based index and the report text (the reason, then the text typed); any other close hands it -1
 * and "".
 */
public class AlertReport extends Alert {
	/**
	 * The radio buttons are added in this order, so the checked button's position is the index of
	 * its reason here.
	 */
	public static final String[] REASONS = {"욕설/비방", "음란/선정성", "광고/도배", "개인정보 노출", "기타"};

	public InterfaceSet.OnStringListener _stringListener = null;

	public void showReport(final Context ctx) {
		LinearLayout body = new LinearLayout(ctx);
		body.setOrientation(LinearLayout.VERTICAL);
		final RadioGroup group = new RadioGroup(ctx);
		for (String reason : REASONS) {
			RadioButton radio = new RadioButton(ctx);
			radio.setText(reason);
			group.addView(radio);
		}
		body.addView(group);
		final EditText edt = new EditText(ctx);
		edt.setHint("신고 내용을 입력해주세요. (선택)");
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		body.addView(edt);

		makeDialog(ctx, "신고 사유", null, body, true, new InterfaceSet.OnCloseListener() {
			@Override
			public void onClose(DialogInterface dialog, int which) {
				// With nothing checked the id is -1, no view is found, and indexOfChild gives -1.
				int reason = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
				String message = "";
				if (which == 1) {
					// Returning before dismiss keeps the popup open until a reason is picked.
					if (reason < 0) {
						Alert.toast(ctx, "신고 사유를 선택해주세요.", 1);
						return;
					}
					String text = edt.getText().toString().trim();
					// Picking the third reason and typing "spam" gives "광고/도배\nspam"; with no text
					// it is just "광고/도배".
					message = REASONS[reason] + (text.isEmpty() ? "" : "\n" + text);
				} else {
					// Back (0) and "취소" (2) both arrive as -1.
					reason = -1;
				}
				dialog.dismiss();
				if (_stringListener != null)
					_stringListener.onClose(dialog, reason, message);
			}
		}, "신고하기", "취소");
	}
}
