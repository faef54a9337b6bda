/*
 * Launches the system image picker and, once the owning activity forwards the result to
 * onActivityResult, copies the chosen content into a new cache file, decodes a scaled-down bitmap
 * from that copy and hands both to mCallback. mTempFile holds the current copy between picks and
 * is replaced on each new pick. Failures go through fail with a FAIL_* code and a Korean message;
 * with no callback set, results and failures are dropped.
 */
package com.solvira.mytrot_hojung.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a photo from the gallery (request 2) and hands it over as a bitmap and a copy in the cache
 * folder, which is what gets uploaded. The copy lives until removeTempFile.
 */
public class SelectPhotoManager {
	public static final int REQ_PICK_FROM_GALLERY = 2;
	public static final int FAIL_NO_GALLERY = 1;
	public static final int FAIL_NO_IMAGE = 2;
	public static final int FAIL_READ = 3;
	/** The bitmap handed over is scaled down to at most this many pixels a side. */
	public static final int MAX_SIDE = 2048;

	public interface PhotoSelectCallback {
		void onSelectImageDone(Bitmap bitmap, File file);

		void onFailedSelectImage(int failType, String failReason);

		void onPermissionUpdated(int requestCode, boolean permitted);
	}

	public PhotoSelectCallback mCallback = null;
	public Activity mActivity;
	public File mTempFile = null;

	public SelectPhotoManager(Activity activity) {
		mActivity = activity;
	}

	public void doPickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			mActivity.startActivityForResult(intent, REQ_PICK_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			fail(FAIL_NO_GALLERY, "사진을 선택할 앱이 없습니다.");
		}
	}

	/** Handles the gallery's result; a cancelled pick is ignored. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and a cancelled pick return without any callback.
		if (requestCode != REQ_PICK_FROM_GALLERY || resultCode != Activity.RESULT_OK)
			return;
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			fail(FAIL_NO_IMAGE, "선택한 사진이 없습니다.");
			return;
		}
		// The previous copy is deleted first, so at most one temp file exists per manager.
		removeTempFile();
		try {
			String mime = mActivity.getContentResolver().getType(uri);
			// The extension comes from the resolver's MIME type, else from the Uri path's
			// extension, and falls back to "jpg".
			String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime == null ? CommonUtil.getMimeType(uri.getPath()) : mime);
			mTempFile = File.createTempFile("pick_", "." + (ext == null ? "jpg" : ext), mActivity.getCacheDir());
			try (InputStream in = mActivity.getContentResolver().openInputStream(uri);
				 OutputStream out = new FileOutputStream(mTempFile)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			}
			// The bounds pass reads only the size; the sample size then doubles until the longest
			// side fits, e.g. 5000 x 3000 gives 5000, 2500, then 1250 at inSampleSize 4.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mTempFile.getPath(), opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE)
				opts.inSampleSize *= 2;
			Bitmap bitmap = BitmapFactory.decodeFile(mTempFile.getPath(), opts);
			// A null bitmap means the bytes were no decodable image, so the copy is removed before
			// reporting.
			if (bitmap == null) {
				removeTempFile();
				fail(FAIL_NO_IMAGE, "사진을 읽을 수 없습니다.");
				return;
			}
			// The file stays on disk after this; the caller owns it until removeTempFile is
			// called.
			if (mCallback != null)
				mCallback.onSelectImageDone(bitmap, mTempFile);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or copy error also removes the partial copy before reporting FAIL_READ.
			removeTempFile();
			fail(FAIL_READ, "사진을 가져오는 동안 오류가 발생하였습니다.");
		}
	}

	/**
	 * Can be called when no copy exists; clearing the field makes later calls do nothing.
	 */
	public void removeTempFile() {
		if (mTempFile != null && mTempFile.exists())
			mTempFile.delete();
		mTempFile = null;
	}

	private void fail(int failType, String failReason) {
		if (mCallback != null)
			mCallback.onFailedSelectImage(failType, failReason);
	}
}
