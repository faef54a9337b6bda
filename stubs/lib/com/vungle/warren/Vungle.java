// Stand-in for Vungle's init: reports success on the main thread.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Vungle {
	public static void init(String appId, Context context, final InitCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (callback != null) callback.onSuccess();
			}
		});
	}
}
