/*
 * Scales an image file to a target size on a background thread through FileUtil.getScaledBitmap,
 * then hands the bitmap to a listener on the UI thread. Callers build a CompressionImage with the
 * path and target dimensions and pass it to execute.
 */
package com.nortetix.oa.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageCompressionAsyncTask extends AsyncTask<ImageCompressionAsyncTask.CompressionImage, Void, Bitmap>{
	private CompressionListener listener;
	public static class CompressionImage {
		public String imagePath;
		public int targetWidth;
		public int targetHeight;
		
		
		public CompressionImage(String imagePath, int targetWidth,
				int targetHeight) {
			super();
			this.imagePath = imagePath;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
		}
	}
	
	public interface CompressionListener {
		public void doneCompression(Bitmap bitmap);
	}
	
	
	public ImageCompressionAsyncTask(CompressionListener listener) {
		super();
		this.listener = listener;
	}


	@Override
	protected Bitmap doInBackground(CompressionImage... params) {
		// Only the first argument is used; extra CompressionImage arguments are ignored.
		CompressionImage image = params[0];
		return FileUtil.getScaledBitmap(image.imagePath, image.targetWidth, image.targetHeight);
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (listener != null) {
			listener.doneCompression(bitmap);
		}
	}

	
}
