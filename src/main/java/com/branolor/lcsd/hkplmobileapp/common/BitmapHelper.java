package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawables and image files sampled down to about the requested size, and picks the
 * book type icon for a search result row.
 */
public class BitmapHelper {

	public BitmapHelper() {
	}

	/**
	 * Returns null when the id is 0 or the resource cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Context context, int resId, int reqWidth,
			int reqHeight) {
		if (resId == 0) {
			return null;
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, options);
	}

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The resources hold no icon per book type or format, so every type string maps to no
	 * drawable (0) and the row keeps an empty type icon.
	 */
	public int getBookTypeImageIdFromString(String type) {
		return 0;
	}

	/**
	 * Largest power of two that keeps both sides at least the requested size; 1 for unknown
	 * bounds.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
