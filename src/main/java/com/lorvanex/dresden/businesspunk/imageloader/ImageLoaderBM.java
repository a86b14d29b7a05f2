package com.lorvanex.dresden.businesspunk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows local image files in views, decoded at a reduced size and kept in memory for the next
 * request of the same file.
 */
public class ImageLoaderBM {

	/**
	 * Smallest side, in dp, that a decoded image keeps.
	 */
	private static final int REQUIRED_SIZE_DP = 150;

	private int requiredSize;
	private LruCache<String, Bitmap> memoryCache;

	public ImageLoaderBM(Context context) {
		// 150 dp at a density of 2 gives 300 pixels.
		requiredSize = (int) (REQUIRED_SIZE_DP * context.getResources().getDisplayMetrics().density);
		// An eighth of the memory the app may use holds the decoded images.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String path, Bitmap bitmap) {
				// Sizes are counted in bytes, the same unit as the maxMemory limit.
				return bitmap.getByteCount();
			}
		};
	}

	/**
	 * Sets the image of the file at path on the view; a file that can't be read leaves the view
	 * empty.
	 */
	public void DisplayImage(String path, ImageView imageView) {
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap == null) {
			bitmap = decodeFile(path);
			// A failed decode is not cached, so the file is tried again on the next request.
			if (bitmap != null) {
				memoryCache.put(path, bitmap);
			}
		}
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least
	 * requiredSize: a 1200x1600 image and a size of 150 give a scale of 8.
	 */
	private Bitmap decodeFile(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Only the size is read and no pixels are allocated. For an unreadable file the loop never
		// runs and the scale stays 1.
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= requiredSize && bounds.outHeight / (scale * 2) >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
