/*
 * Caches bitmaps on two levels: an in-memory LruCache and image files on external storage, whose
 * paths come from Utils.getImageLocalPathByUrl. getBitmapFromCache checks memory first, then
 * decodes the file if storage is mounted, and puts any hit back into memory. The cache and the
 * singleton are static and shared. recycle() clears both, so the next getInstance builds them
 * again.
 */
package com.fenrinor.jujin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageCache {

	private static ImageCache instance;
	/**
	 * Shared by every ImageCache reference. It is null only before the first getInstance or after
	 * recycle().
	 */
	private static LruCache<String, Bitmap> mLruCache;
	private static int mCacheSize;

	/**
	 * Synchronized, so concurrent first calls create one instance. The context is used only on
	 * that first creation.
	 */
	public synchronized static ImageCache getInstance(Context context) {

		if (instance == null)
			instance = new ImageCache(context);

		return instance;
	}

	private ImageCache(Context context) {

		if (mLruCache == null) {

			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			int memClass = am.getMemoryClass();

			// The budget is in bytes, one eighth of the app's memory class in MB. A memory class
			// of 64 gives 1024*1024*64/8 = 8,388,608 bytes (8 MB).
			mCacheSize = 1024 * 1024 * memClass / 8;

			mLruCache = new LruCache<String, Bitmap>(mCacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap value) {

					// The size must be in bytes to match mCacheSize. Eviction starts once the
					// summed sizes pass the budget.
					return Utils.getBitmapSize(value);
				}

				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {

				}
			};
		}
	}

	/**
	 * A null bitmap is ignored. With saveToSdCard set, the bitmap is also written to disk through
	 * Utils under the same url.
	 */
	public void addBitmapToCache(String url, Bitmap bitmap, boolean saveToSdCard) {

		if (bitmap != null) {
			
			mLruCache.put(url, bitmap);
			if (saveToSdCard){
				Utils.SaveImageByScale(bitmap, url);
			}

		}
	}

	public String getBitmapFileName(final String imageUriStr,
			Utils.ImageType imageType) {

		return Utils.getImageLocalPathByUrl(imageUriStr, imageType);

	}

	public Bitmap getBitmapFromCache(final String imageUriStr,
			Utils.ImageType imageType, boolean isSmaple) {

		// Android's LruCache throws NullPointerException on a null key, so imageUriStr must not be
		// null here.
		Bitmap bitmap = mLruCache.get(imageUriStr);

		if (bitmap == null) {

			String cacheState = Environment.getExternalStorageState();

			if (cacheState.equals(Environment.MEDIA_MOUNTED)) {

				bitmap = getBitmapFromSdCard(imageUriStr, imageType, isSmaple);
			}

			// Only a successful file decode goes back into memory, under the URL key.
			if (bitmap != null && imageUriStr != null) {

				mLruCache.put(imageUriStr, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Empties the cache and drops both static references. A later getInstance re-reads the memory
	 * class and builds a fresh cache.
	 */
	public static void recycle() {

		if (mLruCache != null) {

			mLruCache.evictAll();
			mLruCache = null;
			instance = null;
		}
	}

	/**
	 * Replaces any old file, creates missing parent directories, then writes the bitmap as PNG. It
	 * returns false for a null bitmap, a failed delete or mkdirs, or an exception while writing.
	 */
	public static boolean writeBitmapToFile(final Bitmap bitmap,
			final String imageUriStr, Utils.ImageType imageType) {

		if (bitmap == null)
			return false;

		String imagePath = Utils.getImageLocalPathByUrl(imageUriStr, imageType);

		File temp = new File(imagePath);

		if (temp.exists()) {
			if (temp.delete() == false)
				return false;
		}

		File parent = temp.getParentFile();

		if (!parent.exists()) {
			if (parent.mkdirs() == false)
				return false;
		}

		try {

			// A failure here is only logged. The FileOutputStream below opens the same path either
			// way.
			temp.createNewFile();

		} catch (IOException e) {

			e.printStackTrace();
		}

		FileOutputStream fos = null;

		ByteArrayOutputStream baos = null;

		ByteArrayInputStream bais = null;

		byte[] buffer = new byte[1024];

		try {
			fos = new FileOutputStream(temp);

			baos = new ByteArrayOutputStream();

			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			bais = new ByteArrayInputStream(baos.toByteArray());

			int readNum = 0;

			// Copies the encoded bytes to the file in chunks of up to 1024 bytes.
			while ((readNum = bais.read(buffer)) > 0) {

				fos.write(buffer, 0, readNum);
				fos.flush();
			}

			return true;

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			try {
				if (fos != null)
					fos.close();
				if (baos != null)
					baos.close();
				if (bais != null)
					bais.close();

			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns null for a blank string, a string not starting with "http" (this also admits
	 * "https"), a missing file, or a stream the decoder cannot read.
	 */
	public Bitmap getBitmapFromSdCard(final String imageUriStr,
			Utils.ImageType imageType, boolean isSmaple) {

		if (imageUriStr == null || imageUriStr.trim().equals(""))
			return null;

		if (!imageUriStr.trim().startsWith("http"))
			return null;

		Bitmap bitmap = null;

		String localPath = Utils.getImageLocalPathByUrl(imageUriStr, imageType);

		File file = new File(localPath);

		if (file.exists()) {

			FileInputStream fis = null;

			try {
				fis = new FileInputStream(file);

				BitmapFactory.Options options = new BitmapFactory.Options();

				// When isSmaple is false, inSampleSize 2 halves each side: 800x600 decodes to
				// 400x300. RGB_565 then uses 2 bytes per pixel instead of ARGB_8888's 4.
				if (!isSmaple)
				{
					options.inSampleSize = 2;
					//图片大小为默认的1/4
					options.inPreferredConfig = Bitmap.Config.RGB_565;
				}
				// These flags let older Android versions purge the pixel data under memory
				// pressure and decode it again. Newer versions ignore them.
				options.inPurgeable = true;
				options.inInputShareable= true;

				bitmap = BitmapFactory.decodeStream(new FlushedInputStream(fis),
						null, options);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {

				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	public static void delBitmapFromSDcard(final String imageUriStr,
			Utils.ImageType imageType) {

		String cacheState = Environment.getExternalStorageState();

		if (cacheState.equals(Environment.MEDIA_MOUNTED)) {

			String imagePath = Utils.getImageLocalPathByUrl(imageUriStr,
					imageType);

			File temp = new File(imagePath);

			if (temp.exists()) {
				temp.delete();
			}
		}
	}

	/**
	 * 保证skip跳过所请求的全部字节，除非已到流末尾
	 */
	public class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		/**
		 * If the inner stream skips 0 bytes, one read() tells a stall from end of stream. Asking
		 * for 10 when skip returns 4, then 0, then a read succeeds, counts 5 and loops again.
		 */
		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = this.in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0)
						break;
					bytesSkipped = 1L;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

}
