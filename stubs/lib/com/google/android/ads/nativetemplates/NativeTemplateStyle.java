// Stand-in for Google's native-template style: the background colour the app sets.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public class NativeTemplateStyle {
	public ColorDrawable mainBackgroundColor;
}
