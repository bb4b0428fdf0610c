/*
 * Scales a bitmap off the main thread by one uniform factor, then posts the result to the listener
 * on the main looper. The constructor only stores its inputs; run does the work once the thread is
 * started.
 */
package de.weldetia.stashcat.files;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

final class BitmapScaleThread extends Thread {

	final Bitmap bitmap;
	final int targetWidth;
	final int targetHeight;
	final ViewUtils.BitmapProcessingListener listener;

	BitmapScaleThread(Bitmap bitmap,
					  int width, int height,
					  ViewUtils.BitmapProcessingListener listener) {
		this.bitmap = bitmap;
		this.targetWidth = width;
		this.targetHeight = height;
		this.listener = listener;
	}

	@Override
	public void run() {
		// determine max scale
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float xScale = (float) targetWidth / width;
		float yScale = (float) targetHeight / height;
		// The larger factor makes the result cover the target in both dimensions. For example,
		// 200x100 into 100x100 gives max(0.5, 1.0) = 1.0, so the bitmap stays 200x100.
		float scale = Math.max(xScale, yScale);

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		Bitmap scaledBitmap = Bitmap.createBitmap(bitmap,
				0, 0, width, height, matrix, false);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(() -> listener.onBitmapProcessed(scaledBitmap));
	}
}
