package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.branolor.lcsd.hkplmobileapp.R;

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
	 * The icon of an item's format as the search and new-addition replies name it (BOOK, EBOOK,
	 * AUDIOBOOK, CD, DVD); 0 (no icon) for any other.
	 */
	public int getBookTypeImageIdFromString(String type) {
		switch (type == null ? "" : type.toUpperCase()) {
			case "BOOK":
				return R.drawable.book_type_book;
			case "EBOOK":
				return R.drawable.book_type_ebook;
			case "AUDIOBOOK":
				return R.drawable.book_type_audiobook;
			case "CD":
				return R.drawable.book_type_cd;
			case "DVD":
				return R.drawable.book_type_dvd;
			default:
				return 0;
		}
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
