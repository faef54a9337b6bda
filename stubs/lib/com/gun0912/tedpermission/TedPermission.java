package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Stand-in for TedPermission (2.x calls: with(Context).setPermissionListener(..)
 * .setPermissions(..).check()): a small replacement written for this app from its callers, not the
 * library's code. check() asks Android; permissions already granted are reported at once, the
 * others are requested through TedPermissionActivity, which reports the result to the listener.
 */
public class TedPermission {

	public static Builder with(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context mContext;
		private PermissionListener mListener = null;
		private String[] mPermissions = new String[0];

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setPermissionListener(PermissionListener listener) {
			mListener = listener;
			return this;
		}

		public Builder setPermissions(String... permissions) {
			mPermissions = permissions;
			return this;
		}

		public void check() {
			ArrayList<String> notGranted = new ArrayList<String>();
			for (String permission : mPermissions) {
				if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
					notGranted.add(permission);
			}

			if (notGranted.isEmpty()) {
				if (mListener != null)
					mListener.onPermissionGranted();
				return;
			}

			Intent intent = new Intent(mContext, TedPermissionActivity.class);
			intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, notGranted.toArray(new String[0]));
			intent.putExtra(TedPermissionActivity.EXTRA_LISTENER_KEY, TedPermissionActivity.putListener(mListener));
			if (!(mContext instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
