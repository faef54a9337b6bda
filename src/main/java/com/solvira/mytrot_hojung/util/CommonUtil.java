package com.solvira.mytrot_hojung.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.InputStream;
import java.util.Locale;

public class CommonUtil {
	/** Time of the last checkDoubleTab call. */
	private static long _lastTabTime = 0;

	/** The app's versionName, "1.0" when it can't be read. */
	public static String getCurrentVersion(Context ctx) {
		try {
			String version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			return version == null ? "1.0" : version;
		} catch (Exception e) {
			return "1.0";
		}
	}

	/** True when the previous call was less than a second ago. */
	public static boolean checkDoubleTab() {
		long now = System.currentTimeMillis();
		boolean isDouble = now - _lastTabTime < 1000;
		_lastTabTime = now;
		return isDouble;
	}

	/** The file path behind a content Uri (MediaStore's DATA column), else the Uri's own path. */
	public static String getRealPathFromURI(Context ctx, Uri uri) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				if (path != null)
					return path;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return uri.getPath();
	}

	/** The MIME type for the file name's extension, null when unknown. */
	public static String getMimeType(String path) {
		if (path == null || path.lastIndexOf('.') < 0)
			return null;
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	/** The image's size (outWidth, outHeight) without decoding it; 0 x 0 when it can't be read. */
	public static BitmapFactory.Options getBitmapFactoryFromUri(Context ctx, Uri uri) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return opts;
	}
}
