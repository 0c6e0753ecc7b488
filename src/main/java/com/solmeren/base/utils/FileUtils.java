/*
 * Holds two unrelated helpers: one resolves a Uri to a filesystem path and one hashes a string
 * with MD5. PathUtils in the media module relies on the first, and MD5Util in analytics relies on
 * the second.
 */
package com.solmeren.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
	/**
	 * @Description 由 Uri 获取文件路径：file: Uri（或无 scheme 的路径）取其路径，content: Uri 取 _data 列
	 * @return 文件路径，Uri 中没有路径时返回 null
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a bare path, so "/sdcard/a.jpg" returns itself.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		// Other schemes, such as http, have no local file, so they yield null.
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String[] projection = {MediaStore.MediaColumns.DATA};
		// try-with-resources closes the cursor on every return path and accepts a null cursor from
		// query, which is checked below.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// A provider without the _data column gives -1, which falls through to null.
				if (index != -1) {
					return cursor.getString(index);
				}
			}
		}
		return null;
	}

	/**
	 * @Description 字符串（UTF-8）的 MD5，小写十六进制
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// %02x pads each byte to two hex digits, so a byte 0x0a becomes "0a" and the
				// 16-byte digest always gives 32 characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a required algorithm on Java platforms, so this case is rethrown unchecked
			// instead of being declared.
			throw new IllegalStateException(e);
		}
	}
}
