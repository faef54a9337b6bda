package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Part of the small TedPermission replacement written for this app (not the library's code): a
 * screen with no content that asks Android for the permissions it is handed, reports granted or
 * the refused ones to the listener, and finishes. Declared in the manifest with a translucent
 * theme.
 */
public class TedPermissionActivity extends Activity {

	static final String EXTRA_PERMISSIONS = "EXTRAS_PERMISSIONS";
	static final String EXTRA_LISTENER_KEY = "EXTRAS_LISTENER_KEY";
	static final int REQ_PERMISSION = 2000;

	/**
	 * Listeners can't travel in an Intent, so the intent carries a key into this map.
	 */
	private static final HashMap<Integer, PermissionListener> sListeners = new HashMap<Integer, PermissionListener>();
	private static int sNextKey = 0;

	static synchronized int putListener(PermissionListener listener) {
		int key = ++sNextKey;
		sListeners.put(key, listener);
		return key;
	}

	static synchronized PermissionListener takeListener(int key) {
		return sListeners.remove(key);
	}

	private String[] mPermissions = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		requestPermissions(mPermissions, REQ_PERMISSION);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQ_PERMISSION)
			return;

		// A cancelled request gives empty arrays: every permission asked for then counts as refused.
		ArrayList<String> granted = new ArrayList<String>();
		for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
			if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
				granted.add(permissions[i]);
		}

		ArrayList<String> denied = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (!granted.contains(permission))
				denied.add(permission);
		}

		PermissionListener listener = takeListener(getIntent().getIntExtra(EXTRA_LISTENER_KEY, -1));
		if (listener != null) {
			if (denied.isEmpty())
				listener.onPermissionGranted();
			else
				listener.onPermissionDenied(denied);
		}

		finish();
	}
}
