/*
 * Small working replacement for aFileChooser's helper (com.ipaulpro.afilechooser.utils.FileChooseUtils):
 * the camera and GET_CONTENT intents, and getPath for file:// and content:// URIs (the MediaStore DATA
 * column, else a copy of the content in the app's cache folder).
 */
package com.ipaulpro.afilechooser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileChooseUtils {
	public static Intent createGetPhotoFromCamera(String path) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		return intent;
	}

	public static Intent createGetContentIntent(String mimeType) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mimeType);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	public static String getPath(Context context, Uri uri) throws Exception {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		// A provider without the DATA column may throw or give null; the content is copied then.
		try {
			Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
		}
		File copy = new File(context.getCacheDir(), "picked_file");
		InputStream in = resolver.openInputStream(uri);
		OutputStream out = new FileOutputStream(copy);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		out.close();
		in.close();
		return copy.getPath();
	}
}
