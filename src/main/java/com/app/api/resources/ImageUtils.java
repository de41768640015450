/*
 * Decodes images from files or resources and re-encodes them as JPEG, either to bytes or to a
 * timestamp-named file in the PathConfig picture directory; it also crops and scales.
 * loadScaledBitmap keeps memory down by sampling by a power of two while decoding, and only then
 * scaling exactly.
 */
package com.app.api.resources;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片读取、压缩、裁剪与保存
 */
public class ImageUtils {

	/**
	 * 按quality压缩成JPEG，返回字节
	 */
	public static byte[] compressPathToBytes(String path, int quality) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The decoded bitmap is recycled once encoded, since only the bytes are returned.
		bitmap.recycle();
		return out.toByteArray();
	}

	public static byte[] compressFileToBytes(File file, int quality) {
		return compressPathToBytes(file.getPath(), quality);
	}

	/**
	 * 截取bitmap中(x,y)起宽w高h的区域
	 */
	public static Bitmap crop(Bitmap bitmap, int x, int y, int w, int h) {
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	/**
	 * 保存到图片目录，返回文件的绝对路径(不带file://)，失败返回null
	 */
	public static String saveBitmap(Bitmap bitmap) {
		File dir = new File(PathConfig.getPath(PathConfig.PIC_PATH));
		// A missing picture directory is created on the first save.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Any exception while writing is caught and logged, and the method then returns null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap loadResourceBitmap(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * 读取图片并按比例缩小到maxWidth x maxHeight以内，filter同Bitmap.createScaledBitmap
	 */
	public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight, boolean filter) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// 先按2的幂粗略缩小解码，省内存
		options.inSampleSize = 1;
		// The sample size doubles while one more halving would still leave a side at or above its
		// limit. A 4000x3000 file with an 800x800 box stops at 4, which decodes to about 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
				|| options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// The smaller ratio makes both sides fit: for 1000x750 in 800x800 it is 0.8, giving
		// 800x600. A scale of 1 or more means the sample already fits and is returned as decoded,
		// and Math.max keeps each side at least one pixel.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(),
				(float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), filter);
	}
}
