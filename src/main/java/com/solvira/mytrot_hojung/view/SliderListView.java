package com.solvira.mytrot_hojung.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container the list screens' layouts hold (id sliderList); the screens only look it up.
 */
public class SliderListView extends LinearLayout {

	public SliderListView(Context context) {
		super(context);
	}

	public SliderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
