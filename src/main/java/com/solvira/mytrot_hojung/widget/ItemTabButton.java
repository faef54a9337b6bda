/*
 * One tab in a tab bar: a button over a menu label, an optional count badge and an underline.
 * Clicks on the button report the tab's index, set through setIndex, to the registered listener.
 * setSelected colours the label and shows the underline for the active tab.
 */
package com.solvira.mytrot_hojung.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvira.mytrot_hojung.R;
import com.solvira.mytrot_hojung.common.InterfaceSet;

public class ItemTabButton extends LinearLayout {

	/**
	 * This is -1 until setIndex is called, and it is passed to the listener on every click.
	 */
	public int _index = -1;
	
	public Button _btnTab = null;
	public TextView _txtMenu = null;
	public TextView _txtCountMsg = null;
	public View _baseLine = null;

	public InterfaceSet.OnClickViewListener mOnClickViewListener = null;
	
	/**
	 * Opaque ARGB colour used for the label of the selected tab.
	 */
	public int mColor_over = 0xFF222222;
	public ColorStateList mTabColorList = null;
	
	public ItemTabButton(Context context) {
		super(context);

		LayoutInflater.from(getContext()).inflate(R.layout.item_tab_button, this);

		_btnTab = (Button) findViewById(R.id.btnTab);
		_txtMenu = (TextView) findViewById(R.id.txtMenu);
		_txtCountMsg = (TextView) findViewById(R.id.txtCountMsg);
		_baseLine = findViewById(R.id.baseLine);

		_btnTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickViewListener != null)
					mOnClickViewListener.onClick(v, _index);
			}
		});
		
	}

	public void setIndex(int index) {
		this._index = index;
	}
	
	public void setTitle(String title) {
		setTitle (title, 0);
	}

	public void setTitle(String title, int count) {

		// The button's own text is cleared, and the title is shown in _txtMenu.
		_btnTab.setText("");
		_txtMenu.setText(title);
		_txtCountMsg.setText(String.valueOf(count));
		// A count of zero or below hides the badge; e.g. 0 hides it, and 5 shows "5".
		_txtCountMsg.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setSelected(boolean selected) {

		// States are matched from the top: pressed, then selected, then the last spec, which holds
		// only 0, matches any state and acts as the fallback.
		int[][] states = new int[][] {
				new int[] {android.R.attr.state_pressed},
				new int[] {android.R.attr.state_selected},
				new int[] {0}
			};

		int[] colors = new int[] {
				0xFFFFFFFF,
				0xFFFFFFFF,
				0xFF6A7285
			};
		
		mTabColorList = new ColorStateList (states, colors);

		// A selected tab gets a fixed colour; other tabs get the state list, which still turns
		// white while pressed.
		if (selected) {
			_txtMenu.setTextColor(mColor_over);
			_baseLine.setVisibility(VISIBLE);

		} else {
			_txtMenu.setTextColor(mTabColorList);
			_baseLine.setVisibility(GONE);
		}
	}

	public void setOnClickViewListener(InterfaceSet.OnClickViewListener clickViewListener) {
		mOnClickViewListener = clickViewListener;
	}

	/**
	 * Same badge rule as setTitle, but the title is left unchanged.
	 */
	public void setCount(int count) {
		_txtCountMsg.setText(String.valueOf(count));
		_txtCountMsg.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
	}
}
