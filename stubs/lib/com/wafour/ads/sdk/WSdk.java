// Stand-in for the Wafour ads SDK's init.
package com.wafour.ads.sdk;

import android.content.Context;

public class WSdk {
	public static void init(Context context, String appKey) {
	}
}
