package com.welravo.instavoice.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Loads drawables from resources and pictures from files, and keeps the decoded pictures in a
 * small memory cache keyed by the path they were asked for. A path that names no existing file
 * is taken as a picture name and looked for in its picture directory (Common.getMessageFile).
 * The cache holds at most maxSize pictures; freeing memory trims it to minSize, and clearing
 * empties it. Engine lowers both limits on low-memory devices.
 */
public class DrawableUtils {

	public static int minSize = 25;
	public static int maxSize = 150;

	private static LruCache<String, Bitmap> cache;

	private static synchronized LruCache<String, Bitmap> getCache() {
		int size = Math.max(1, maxSize);
		if (cache == null) {
			cache = new LruCache<String, Bitmap>(size);
		} else if (cache.maxSize() != size) {
			cache.resize(size);
		}
		return cache;
	}

	private static File resolve(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file.exists() || file.isAbsolute()) {
			return file;
		}
		File dir = Common.getMessageFile(path);
		return dir != null ? new File(dir, path) : file;
	}

	/**
	 * The cached picture for a path or picture name, or null.
	 */
	public static Bitmap getCachedBitmap(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		LruCache<String, Bitmap> c = getCache();
		Bitmap bitmap = c.get(name);
		if (bitmap == null) {
			for (java.util.Map.Entry<String, Bitmap> e : c.snapshot().entrySet()) {
				if (e.getKey().endsWith(File.separator + name)) {
					return e.getValue();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the picture at full size, from the cache when it is there. Null when the file is
	 * missing or cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path) {
		Bitmap bitmap = getCachedBitmap(path);
		if (bitmap != null) {
			return bitmap;
		}
		File file = resolve(path);
		if (file == null || !file.exists()) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			getCache().put(path, bitmap);
		}
		return bitmap;
	}

	public static Bitmap decodeBitmapFromFile(String path) {
		return decodeBitmap(path);
	}

	public static Bitmap loadBitmap(String path) {
		return decodeBitmap(path);
	}

	public static Bitmap getBitmap(String path) {
		return decodeBitmap(path);
	}

	/**
	 * Decodes the picture subsampled so that it is no larger than needed for width x height.
	 * Scaled pictures are not cached.
	 */
	public static Drawable decodeDrawable(String path, int width, int height) {
		File file = resolve(path);
		if (file == null || !file.exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
				&& options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return bitmap != null ? new BitmapDrawable(null, bitmap) : null;
	}

	public static Drawable decodeScaledDrawable(String path, int width, int height) {
		return decodeDrawable(path, width, height);
	}

	public static Drawable getScaledDrawable(String path, int width, int height) {
		return decodeDrawable(path, width, height);
	}

	public static Drawable loadScaledDrawable(String path, int width, int height) {
		return decodeDrawable(path, width, height);
	}

	/**
	 * The picture at the path as a drawable, or null.
	 */
	public static Drawable getDrawableFromPath(String path, Context context) {
		Bitmap bitmap = decodeBitmap(path);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	public static Drawable fromFile(String path, Context context) {
		return getDrawableFromPath(path, context);
	}

	/**
	 * A drawable resource, themed for the context.
	 */
	public static Drawable getDrawable(int resId, Context context) {
		return ContextCompat.getDrawable(context, resId);
	}

	public static Drawable getDrawableFromResource(int resId, Context context) {
		return getDrawable(resId, context);
	}

	public static Drawable loadDrawable(int resId, Context context) {
		return getDrawable(resId, context);
	}

	public static Drawable fromResource(int resId, Context context) {
		return getDrawable(resId, context);
	}

	/**
	 * Empties the picture cache, for instance after a profile picture changed.
	 */
	public static void clearCache() {
		getCache().evictAll();
	}

	public static void clearMemory() {
		clearCache();
	}

	public static void clearMemoryCache() {
		clearCache();
	}

	/**
	 * Drops the least recently used pictures until at most minSize are left.
	 */
	public static void freeMemory() {
		getCache().trimToSize(Math.max(0, minSize));
	}

	public static void releaseMemory() {
		freeMemory();
	}
}
