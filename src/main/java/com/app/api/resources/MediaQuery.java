/*
 * Reads image file paths from the external MediaStore, newest modification first, and maps each
 * path to its parent directory.
 */
package com.app.api.resources;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查询系统媒体库中的图片
 */
public class MediaQuery {

	/**
	 * 全部图片的绝对路径，新的在前
	 */
	public static ArrayList<String> queryImagePaths(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// query can return null, in which case the list stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		return paths;
	}

	/**
	 * 图片路径 -> 所在文件夹路径
	 */
	public static HashMap<String, String> mapParentFolders(ArrayList<String> paths) {
		HashMap<String, String> folders = new HashMap<String, String>();
		for (String path : paths) {
			// Duplicate paths collapse to one key, and getParent is null for a path with no
			// directory part.
			folders.put(path, new File(path).getParent());
		}
		return folders;
	}
}
