/*
 * Picks a BitmapFactory sample size from a bitmap's decoded bounds, and scales a bitmap to a given
 * width and height. computeSampleSize gets a raw factor from the pixel and side limits, then
 * rounds it up.
 */
package com.bralazo.mengwushe.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片工具
 */
public class ImageTools {

	/**
	 * 压缩比例：解码后不超过maxNumOfPixels个像素，短边不小于minSideLength；-1表示不限。
	 * 8以内取2的幂，再大取8的倍数。
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// For example, an initialSize of 10 gives (17/8)*8 = 16, while 3 in the branch above
			// gives 4.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// For example, 4000x3000 with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) = 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// If shrinking enough for the pixel limit would make the short side smaller than
		// minSideLength, the pixel limit wins. For example, with minSideLength 1000, upperBound is
		// min(4, 3) = 3, below 4.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 缩放成w*h的新图
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled separately, so the aspect ratio is kept only when w/h
		// matches the source.
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
