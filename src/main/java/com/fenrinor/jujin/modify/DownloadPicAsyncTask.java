/*
 * Fetches an image over HTTP on a background thread, decodes it, and writes it to the file cache.
 * Back on the main thread it adds the bitmap to the in-memory ImageCache, shows it in the optional
 * ImageView, and reports the outcome to the optional Handler. A fixed pool of five threads is
 * offered for callers that want to cap parallel downloads.
 */
package com.fenrinor.jujin.modify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.fenrinor.jujin.JuJinApplication;
import com.fenrinor.jujin.util.ImageCache;
import com.fenrinor.jujin.util.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 下载网络图片，放入ImageCache和ImageView；有handler时，成功发200，失败发501
 */
public class DownloadPicAsyncTask extends AsyncTask<Void, Void, Bitmap> {

	/**
	 * When tasks are started with executeOnExecutor on this pool, at most five run at once and the
	 * rest wait in its queue.
	 */
	public static final Executor LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(5);

	private Handler mHandler;
	private ImageView mImageView;
	private String mUrl;
	private Utils.ImageType mImageType;

	public DownloadPicAsyncTask(ImageView iv, String url, Utils.ImageType imageType) {
		this(null, iv, url, imageType, false);
	}

	public DownloadPicAsyncTask(Handler handler, ImageView iv, String url, Utils.ImageType imageType, boolean isNIO) {
		mHandler = handler;
		mImageView = iv;
		mUrl = url;
		mImageType = imageType;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		byte[] data = Utils.httpGet(mUrl);
		// A failed fetch yields null, which onPostExecute reports as a failure.
		if (data == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that do not decode give a null bitmap, and nothing is written to the file cache.
		if (bitmap != null) {
			ImageCache.writeBitmapToFile(bitmap, mUrl, mImageType);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			ImageCache.getInstance(JuJinApplication.getInstance()).addBitmapToCache(mUrl, bitmap, false);
			if (mImageView != null) {
				mImageView.setImageBitmap(bitmap);
			}
		}
		if (mHandler != null) {
			// Sent whether or not an ImageView was given, so a caller can hide a loading indicator
			// on either outcome.
			mHandler.sendEmptyMessage(bitmap != null ? 200 : 501);
		}
	}
}
