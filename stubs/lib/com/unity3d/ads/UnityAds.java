// Stand-in for Unity Ads (3.x): initialize, load, isReady, show and the listener list. load()
// makes the placement ready at once; show() reports start, then finish. Callbacks come on the
// main thread, to every listener added.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	private static final List<IUnityAdsListener> _listeners = new ArrayList<>();
	private static final Set<String> _ready = new HashSet<>();

	public static void initialize(Context context, String gameId, boolean testMode) {
	}

	public static void addListener(IUnityAdsListener listener) {
		if (listener != null && !_listeners.contains(listener)) _listeners.add(listener);
	}

	public static void removeListener(IUnityAdsListener listener) {
		_listeners.remove(listener);
	}

	public static boolean isReady(String placementId) {
		return _ready.contains(placementId);
	}

	public static void load(final String placementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				_ready.add(placementId);
				for (IUnityAdsListener l : new ArrayList<>(_listeners)) l.onUnityAdsReady(placementId);
			}
		});
	}

	public static void show(Activity activity, final String placementId) {
		if (!_ready.remove(placementId)) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				for (IUnityAdsListener l : new ArrayList<>(_listeners)) l.onUnityAdsStart(placementId);
				for (IUnityAdsListener l : new ArrayList<>(_listeners)) l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
			}
		});
	}
}
