/*
 * Static Android helpers with no shared state of their own, grouped around the app context
 * (manifest meta-data, network state, progress dialog, installed version), external-storage files
 * and images, time formatting, bitmap conversion, HTTP requests, hashing and server-code messages.
 * File paths are built by appending Constant directory strings directly onto the external storage
 * root with no separator added between them. SaveImage chains createFileOnSDCard, bitmap
 * compression and getFileMd5 to write an image and rename it after its own content hash. httpGet
 * and httpPost each obtain a fresh client from getNewHttpClient and shut down its connection
 * manager when the request ends, so no client outlives one call.
 */
package com.fenrinor.jujin.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrinor.jujin.JuJinApplication;
import com.fenrinor.jujin.R;
import com.fenrinor.jujin.solid.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 存放工具类
 *
 */
public class Utils {

	/**
	 * Only ImagePortrait changes the result of getImageLocalPath; Imagebackground resolves to the
	 * bare application directory.
	 */
	public enum ImageType {
		ImagePortrait, Imagebackground;
	}

	/**
	 * Returns null when context or key is null, the package lookup fails, the manifest has no
	 * meta-data bundle, or the key is absent; Bundle.getString also yields null when the stored
	 * value is not a String.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String apiKey = null;

		if (context != null && metaKey != null) {
			// NameNotFoundException is swallowed, leaving apiKey null.
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle metaData = null;
				if (null != appInfo) {
					metaData = appInfo.metaData;
				}
				if (null != metaData) {
					apiKey = metaData.getString(metaKey);
				}
			} catch (NameNotFoundException e) {
			}

		}

		return apiKey;
	}

	/**
	 * 检测设备的网络情况
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetwork(Context context) {
		boolean netState = false;
		// Any exception, including a NullPointerException from a null context, is caught and
		// reported as no network.
		try {
			// 获取连接管理对象
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (null != connectivity) {
				// 获取网络的状态信息
				NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
				// No active network yields false rather than an exception.
				if (null != networkInfo) {
					netState = networkInfo.isAvailable();
					Log.i("cxl", "---networkInfo.isAvailable--"
							+ networkInfo.isAvailable());
				}
			}
		} catch (Exception e) {
		}
		Log.i("cxl", "---result---" + netState);
		return netState;
	}

	/**
	 * The dialog is shown before returning, so the caller only keeps the reference to close it
	 * later; a null context returns null, which dismissDialog accepts.
	 */
	public static Dialog createProgressDialog(Context context) {

		Dialog progressDialog = null;
		if (context != null) {
			progressDialog = new Dialog(context, R.style.CustomDialog);
			View view = LayoutInflater.from(context).inflate(
					R.layout.progress_dialog, null);
			progressDialog.setContentView(view);
			// Touches outside the window do not close it; the back key still can, since cancelable
			// is left at its default.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setGravity(Gravity.CENTER);
			progressDialog.show();
		}
		return progressDialog;
	}

	public static void dismissDialog(Dialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 获取本地的APK版本.
	 * 
	 * @return
	 */
	public static UpdateProfile getLocalVersion() {
		// Reads versionName through the application singleton; any lookup failure becomes a
		// RuntimeException rather than a null result.
		String verNameFull = null;

		try {
			JuJinApplication app = JuJinApplication.getInstance();
			Context context = app.getApplicationContext();
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			verNameFull = info.versionName;
		} catch (Exception e) {
			throw new RuntimeException("Get package name failed.");
		}

		if (verNameFull == null) {
			throw new RuntimeException("Package name is null");
		}

		// 0.1.3
		String[] verStr = verNameFull.split("\\.");
		if (verStr.length != 3) {
			throw new RuntimeException("Local version name is not corrected.");
		}

		UpdateProfile profile = new UpdateProfile();
		try {
			// Each part must be a plain integer; "1.2.3b" fails at the third parseInt and is
			// rethrown as a RuntimeException.
			profile.mVerMajor = Integer.parseInt(verStr[0]);
			profile.mVerMinor = Integer.parseInt(verStr[1]);
			profile.mVerBuild = Integer.parseInt(verStr[2]);
		} catch (Exception ex) {
			throw new RuntimeException(
					"Local version name can't be convert to int");
		}

		return profile;
	}

	/**
	 * Prefers the external-storage copy and falls back to the private file only when
	 * createFileOnSDCard returns null; because that call creates an empty file when none exists, a
	 * non-null result does not prove a download is present.
	 */
	public static File getLocalApkFile() {
		File file = getLocalApkFromSDCard();
		if (file == null) {
			file = getLocalApkFromPrivate();
		}

		return file;
	}

	/**
	 * 从SD卡获取已下载的文件
	 * 
	 * @return
	 */
	private static File getLocalApkFromSDCard() {
		return createFileOnSDCard(Constant.application_dir + Constant.update_dir, Constant.update_file);
	}

	private static File getLocalApkFromPrivate() {
		JuJinApplication app = JuJinApplication.getInstance();
		Context context = app.getApplicationContext();

		// getFileStreamPath only builds the path inside the app's private files directory; the
		// file may not exist.
		return context.getFileStreamPath(Constant.update_file);
	}

	public static File createFileOnSDCard(String path, String filename) {
		File result = null;
		// The do/while(false) acts as a block that break can leave early.
		do {
			if (!isSDCardMounted()) {
				break;
			}

			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + path;
			// Directory creation failures are only logged; createNewFile then throws IOException,
			// which makes the method return null.
			createDirectory(dir);
			File file = new File(dir + File.separator + filename);
			// Returns an existing file as is or a newly created empty one; null when createNewFile
			// reports false or throws.
			try {
				if (!file.exists()) {
					if (file.createNewFile()) {
						result = file;
					}
				} else {
					result = file;
				}
			} catch (IOException e) {
				Log.i("cxl", "Create file failed!");
				e.printStackTrace();
			}
		} while (false);

		return result;
	}

	/**
	 * Multiplies in long to avoid int overflow, then divides down to whole MiB, rounding down:
	 * 1,000,000 free blocks of 4096 bytes give 4,096,000,000 bytes, which is 3906 MB.
	 */
	public static long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小（Byte）
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount returns false.
	 */
	public static boolean isSDCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * An existing path is left alone; a failed mkdirs is logged and no exception reaches the
	 * caller.
	 */
	public static void createDirectory(String path) {
		File file = new File(path);
		do {
			if (!file.exists()) {
				if (!file.mkdirs()) {
					Log.i("cxl", "Create path failed.");
					break;

				}
			}
		} while (false);
	}

	/**
	 * Also creates the image folder as a side effect; returns null for a null or empty URL.
	 */
	public static String getImageLocalPathByUrl(String imageUrl,
			ImageType imageType) {
		String imagePath = null;
		if (imageUrl != null && imageUrl.length() > 0) {
			StringBuilder imageFile = new StringBuilder();
			String appFolder = getImageLocalPath(imageType);
			File file = new File(appFolder);
			if (!file.exists()) {
				boolean isSuccess = file.mkdirs();
				Log.i("cxl", "bool" + isSuccess);
			}
			imageFile.append(appFolder);
			// The substring starts at the last slash, so the slash is kept and joins folder and
			// name: "a/b/Photo.JPG" appends "/photo.jpg".
			int pos = imageUrl.lastIndexOf('/');
			String filename = imageUrl.toLowerCase().substring(pos);

			imageFile.append(filename);
			imagePath = imageFile.toString();
		}

		return imagePath;
	}

	public static String getImageLocalPath(ImageType type) {
		StringBuilder imageLocalPath = new StringBuilder();
		String storagePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		imageLocalPath.append(storagePath).append(Constant.application_dir);
		if (type == ImageType.ImagePortrait) {
			imageLocalPath.append(Constant.portrait_dir);
		}

		return imageLocalPath.toString();
	}

	/**
	 * Counts pixels, width times height, not bytes; a null bitmap gives 0.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		if (bitmap != null) {
			return bitmap.getWidth() * bitmap.getHeight();
		} else {
			return 0;
		}
	}

	/*
	 * imagePath:图片地址，用于判断保存格式。 return: 基于文件MD5命名的图片路径
	 */
	public static String SaveImageByScale(Bitmap bitmap, String imagePath) {
		// No scaling happens here; the bitmap is handed to SaveImage unchanged, and a null bitmap
		// gives null.
		String bitmapPath = null;
		if (bitmap != null) {
			bitmapPath = SaveImage(bitmap, imagePath);
		}
		return bitmapPath;
	}

	/**
	 * Writes the bitmap to a fixed temporary name in the portrait directory, then renames it to
	 * its MD5 hex plus ".jpg" and returns that path, so identical output bytes always map to the
	 * same file name.
	 */
	private static String SaveImage(Bitmap bitmap, String imagePath) {
		String bitmapPath = null;
		if (bitmap != null) {
			String urlpath = Constant.application_dir + Constant.portrait_dir;
			File file = createFileOnSDCard(urlpath, Constant.image_temp_name);
			if (file != null) {
				FileOutputStream fileOutputStream = null;
				try {

					fileOutputStream = new FileOutputStream(file);
					// 压缩图片
					ByteArrayOutputStream image = new ByteArrayOutputStream();
					int q = 100;
					// The format is chosen from the last path segment of imagePath, upper-cased:
					// "x/icon.png" contains "PNG" and is compressed as PNG, anything else as JPEG.
					if (imagePath.substring(imagePath.lastIndexOf("/") + 1)
							.toUpperCase().contains("PNG")) {
						bitmap.compress(Bitmap.CompressFormat.PNG, q, image);
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, q, image);
					}

					// While the output exceeds 500 whole KiB (513,024 bytes or more), quality
					// drops by 10 and the image is re-encoded as JPEG, even if the first pass was
					// PNG.
					while (image.toByteArray().length / 1024 > 500) {
						q -= 10;
						image.reset();
						bitmap.compress(Bitmap.CompressFormat.JPEG, q, image);
					}
					fileOutputStream.write(image.toByteArray(), 0,
							image.toByteArray().length);
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception e) {
					Log.i("cxl", e.getMessage());
				}

				// 生成文件成功后重命名
				String renameString = getFileMd5(file);
				int pos = file.getAbsolutePath().lastIndexOf("/");
				// Cutting at the last slash keeps the directory without a trailing separator; the
				// extension is ".jpg" regardless of the compression format used.
				String PathSting = file.getAbsolutePath()
						.substring(0, pos + 0);
				bitmapPath = PathSting + "/" + renameString + ".jpg";
				File newFile = new File(bitmapPath);
				file.renameTo(newFile);
			}
		}
		return bitmapPath;
	}

	/**
	 * Yields 32 lowercase hex characters, null for a null file, and an empty string when reading
	 * or hashing fails, since the buffer is then never filled.
	 */
	public static String getFileMd5(File file) {
		String md5Str = null;
		do {
			if (file == null) {
				break;
			}

			StringBuffer strbuf = new StringBuffer();

			FileInputStream input = null;
			try {
				input = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				int readLen;
				MessageDigest md = MessageDigest.getInstance("MD5");
				// Reads in 8 KiB chunks, so large files are never held in memory at once.
				while ((readLen = input.read(buffer)) != -1) {
					md.update(buffer, 0, readLen);
				}
				strbuf.append(bytesToHexString(md.digest()));
			} catch (Exception ex) {
				Log.i("cxl", ex.getMessage());
			} finally {
				if (input != null) {
					try {
						input.close();
						input = null;
					} catch (Exception ignored) {
					}
				}
			}

			md5Str = strbuf.toString();
		} while (false);

		return md5Str;
	}

	/**
	 * Two lowercase hex digits per byte; a null array gives "".
	 */
	public static String bytesToHexString(byte[] src) {
		if (src != null) {
			StringBuffer strbuf = new StringBuffer();
			for (int pos = 0; pos < src.length; ++pos) {
				// Masking turns signed bytes into 0 to 255: byte -1 becomes 255, printed as "ff".
				int curValue = src[pos] & 0xFF;

				// Pads single-digit values, so 10 prints as "0a" rather than "a", keeping every
				// byte two characters wide.
				if (curValue < 16) {
					strbuf.append("0");
				}

				strbuf.append(Integer.toHexString(curValue));
			}
			return strbuf.toString();
		} else {
			return "";
		}
	}

	public static String longtimeToString(long time) {
		Calendar time1C = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		time1C.setTimeInMillis(time);
		String mDateTime;
		// "Today" means the same year, month and day in the device's default time zone; any other
		// day, past or future, uses the full date-time pattern.
		if (today.get(Calendar.YEAR) == time1C.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == time1C.get(Calendar.MONTH)
				&& today.get(Calendar.DAY_OF_MONTH) == time1C
						.get(Calendar.DAY_OF_MONTH)) {
			// The hour is not zero-padded here, so 9:05 today renders as "今天\t9:05".
			mDateTime = "今天" + "\t" + time1C.get(Calendar.HOUR_OF_DAY) + ":"
					+ String.format("%02d", time1C.get(Calendar.MINUTE));
		} else {
			// 保持格式一致
			SimpleDateFormat mDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			mDateTime = mDateFormat.format(new Date(time));
		}

		return mDateTime;
	}

	/**
	 * Converts "h:m:s" or "m:s" to milliseconds; null or any other number of parts gives 0, and a
	 * non-numeric part throws NumberFormatException.
	 */
	public static int getTimeFormats(String date) {
		Log.i("cxl", "date :" + date);
		int ret = 0;
		String[] datestring = null;
		if (date != null) {
			datestring = date.split(":");
			if (datestring.length == 3) {
				int hour = Integer.parseInt(datestring[0]);
				int min = Integer.parseInt(datestring[1]);
				int sec = Integer.parseInt(datestring[2]);
				// "01:02:03" gives 3723 seconds, returned as 3,723,000; the int result exceeds its
				// range past about 596 hours.
				int allTime = hour * 3600 + min * 60 + sec;
				ret = allTime * 1000;
			} else if (datestring.length == 2) {
				int min = Integer.parseInt(datestring[0]);
				int sec = Integer.parseInt(datestring[1]);
				int allTime = min * 60 + sec;
				ret = allTime * 1000;
			}
		}

		return ret;
	}

	/**
	 * Requires positive intrinsic width and height, since createBitmap rejects sizes of zero or
	 * less.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// Non-opaque drawables get ARGB_8888 to keep alpha; opaque ones use the smaller RGB_565.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Halves the bitmap, then crops its top-left square with side equal to the shorter edge and
	 * encodes it as JPEG at quality 100: 800×600 becomes 400×300, then a 300×300 crop.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, final boolean needRecycle) {
		Bitmap bmpVar = small(bmp);
		int i;
		int j;
		if (bmpVar.getHeight() > bmpVar.getWidth()) {
			i = bmpVar.getWidth();
			j = bmpVar.getWidth();
		} else {
			i = bmpVar.getHeight();
			j = bmpVar.getHeight();
		}

		Bitmap bitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		while (true) {
			canvas.drawBitmap(bmpVar, new Rect(0, 0, i, j), new Rect(0, 0, i,
					j), null);
			// Recycles the halved copy made by small, not the bitmap the caller passed in.
			if (needRecycle)
				bmpVar.recycle();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			bitmap.recycle();
			byte[] result = output.toByteArray();
			try {
				output.close();
				return result;
			} catch (Exception e) {
				i = bmpVar.getHeight();
				j = bmpVar.getHeight();
			}
		}
	}

	/**
	 * Scales both axes by 0.5 with filtering into a new bitmap; the source is left untouched.
	 */
	private static Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.5f, 0.5f); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Returns the body bytes only for status 200; an empty URL, any other status or any exception
	 * gives null.
	 */
	public static byte[] httpGet(String url) {
		byte[] result = null;
		do {
			if (url == null || url.length() == 0) {
				break;
			}

			HttpClient httpClient = getNewHttpClient();
			HttpGet httpRequest = new HttpGet(url);
			try {
				HttpResponse response = httpClient.execute(httpRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toByteArray(response.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Shutting the manager down closes its connections, which is why every request
				// builds its own client.
				httpClient.getConnectionManager().shutdown();
			}
		} while (false);

		return result;
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset, the proxy settings applied by
	 * HttpUtil.setProxy, and http on port 80 and https on port 443 behind a thread-safe connection
	 * manager.
	 */
	private static HttpClient getNewHttpClient() {
		HttpClient ht = null;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// The empty key store only satisfies the superclass constructor; TLS sockets come from
			// the SSLContext inside SSLSocketFactoryEx.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpUtil.setProxy(params);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			ht = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// On any setup failure the client falls back to default settings, without the proxy
			// parameters or the custom TLS factory.
			ht = new DefaultHttpClient();
		}

		return ht;
	}

	/**
	 * Routes both socket creation paths, layered over an existing socket and unconnected, through
	 * a TLS context, so every https connection uses the same trust managers.
	 */
	static class SSLSocketFactoryEx extends SSLSocketFactory {
		/**
		 * Instance initialisers run right after super returns, so this context exists before the
		 * constructor body initialises it.
		 */
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SSLSocketFactoryEx(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// 使用系统默认的证书校验
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null key store makes the factory use the platform's default trusted certificates.
			tmf.init((KeyStore) null);

			sslContext.init(null, tmf.getTrustManagers(), null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Sends text as a JSON body and returns the response bytes only for status 200; a null text
	 * makes StringEntity throw, which is caught and yields null.
	 */
	public static byte[] httpPost(String url, final String text) {
		byte[] result = null;
		do {
			if (url == null || url.length() == 0) {
				Log.e(Constant.TAG, "httpPost, url is null");
				break;
			}

			HttpClient httpClient = getNewHttpClient();
			HttpPost httpRequest = new HttpPost(url);
			try {
				// The body is encoded as UTF-8; the Content-type header below is set separately and
				// names no charset.
				StringEntity params = new StringEntity(text, "UTF-8");
				httpRequest.setEntity(params);
				httpRequest.setHeader("Accept", "application/json");
				httpRequest.setHeader("Content-type", "application/json");
				HttpResponse response = httpClient.execute(httpRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				// Non-200 responses are logged with their status code and give null.
				if (statusCode == HttpStatus.SC_OK) {
					result = EntityUtils.toByteArray(response.getEntity());
				} else {
					Log.e(Constant.TAG,
							"httpGet fail, status code = "
									+ response.getStatusLine().getStatusCode());
				}
			} catch (Exception e) {
				Log.e(Constant.TAG, "httpPost exception, e = " + e.getMessage());
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} while (false);

		return result;
	}
	
	
	 /** 
     * SHA-1摘要 
     *  
     * @param src 
     * @return 
     */  	      
    public static String sha1(String src) {
    	// Yields 40 lowercase hex characters; null or empty input and a missing SHA-1 provider
    	// give null.
    	String result = null;
    	do {
    		if (src == null || src.length() == 0) {
    			break;
    		}
    		
        	char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b' ,'c', 'd', 'e', 'f'};  
            try {  
                // getBytes uses the platform default charset, so the same string can hash
                // differently where that charset differs.
                MessageDigest mdTemp = MessageDigest.getInstance("SHA1");  
                mdTemp.update(src.getBytes());  
  
                byte[] md = mdTemp.digest();  
                int j = md.length;  
                char buf[] = new char[j * 2];  
                int k = 0;  
                for (int i = 0; i < j; i++) {  
                    byte byte0 = md[i];  
                    // Shifting promotes the byte to a sign-extended int, and the mask keeps only
                    // the high nibble: byte 0xAB (-85) produces 'a' here and 'b' on the next line.
                    buf[k++] = hexDigits[byte0 >>> 4 & 0xf];  
                    buf[k++] = hexDigits[byte0 & 0xf];  
                }  
                result = new String(buf);  
            } catch (Exception e) {  
                result = null;  
            }  
    	} while (false);

        return result;  
    }
	
	
	/**
	 * Maps server result codes to user-facing messages, with a generic fallback for any unmatched
	 * code.
	 */
	public static String getErrorMessage(int code){
		String errorMessage ;
		if(code==1001){
			errorMessage = "AppKey验证失败";
		}else if(code==1002){
			errorMessage = "参数验证失败";
		}else if(code==1003){
			errorMessage = "用户验证失败";
		}else if(code==1004){
			errorMessage = "客户端Token验证失败,请重新登录";
		}else if(code==1005){
			errorMessage = "数据库操作失败";
		}else if(code==2001){
			errorMessage = "别着急，新商品很快上线，敬请期待哦！";
		}else if(code==2002){
			errorMessage = "商品收藏错误";
		}else if(code==2003){
			errorMessage = "商品收藏参数错误";
		}else if(code==2004){
			errorMessage = "商品为空";
		}else if(code==2005){
			errorMessage = "商品过期";
		}else if(code==2006){
			errorMessage = "下单失败";
		}else if(code==2007){
			errorMessage = "订单信息错误";
		}else if(code==2008){
			errorMessage = "代金券信息错误";
		}else if(code==2009){
			errorMessage = "代金券已过期";
		}else if(code==2010){
			errorMessage = "代金券已使用";
		}else if(code==2011){
			errorMessage = "代金券价格不能大于订单价格";
		}else if(code==2012){
			errorMessage = "订单使用代金券失败";
		}else if(code==2013){
			errorMessage = "修改订单状态失败";
		}else if(code==2014){
			errorMessage = "修改代金券状态失败";
		}else if(code==2015){
			errorMessage = "生成消费码失败";
		}else if(code==2016){
			errorMessage = "订单为空";
		}else if(code==2017){
			errorMessage = "注册失败";
		}else if(code==2018){
			errorMessage = "登录失败";
		}else if(code==2019){
			errorMessage = "两次下单时间间隔过短（默认5秒，配置可修改）";
		}else if(code==3002){
			errorMessage = "不存在此用户";
		}else if(code==4001){
			errorMessage = "您的账号在别的地方登录，请重新登录。";
			// Besides returning a message, this code clears the stored nickname, user id, token
			// and login flag, logging the user out locally.
			Constant.nickName = "";
			Constant.UID = 0;
			Constant.TOKEN = "";
			Constant.islogin = false;
		}else if(code==8001){
			errorMessage = "AppKey验证失败";
		}else if(code==2024){
			errorMessage = "商品已售完";
		}else if(code==2025){
			errorMessage = "当前商品只能购买一次";
		}else if(code==9001){
			errorMessage = "地区错误";
		}else if(code==2101){
			errorMessage = "商品已经评价";
		}else if(code==2012){
			errorMessage = "商品评价失败";
		}else if(code==2201){
			errorMessage = "修改订单商品数量失败";
		}else if(code==2202){
			errorMessage = "商品数量为1-99";
		}else if(code==2203){
			errorMessage = "积分最小使用数量为100";
		}else if(code==2204){
			errorMessage = "积分抵现不得大于商品总价";
		}else if(code==2205){
			errorMessage = "积分使用失败";
		}else if(code==2206){
			errorMessage = "重置积分失败";
		}else if(code==5001){
			errorMessage = "接口地址错误";
		}else{
			errorMessage = "未知错误";
		}
		return errorMessage;
	}
	
	/**
	 * Codes 0 to 6 pick share texts with rising percentages from 16% to 99%; totalPrice is
	 * inserted unformatted, and any other code returns null.
	 */
	public static String getShareMessage(String totalPrice, int code) {
		String result = null;

		if (code == 0) {
			result = "聚劲团帮我省了" + totalPrice + "元，打败了16%的人，会过日子的人最霸气！";
		} else if (code == 1) {
			result = "聚劲团帮我省了" + totalPrice + "元，打败了26%的人，迟早打败马云当首富！";
		} else if (code == 2) {
			result = "聚劲团帮我省了" + totalPrice
					+ "元，打败了35%的人，精打细算是中华民族的传统美德！";
		} else if (code == 3) {
			result = "聚劲团帮我省了" + totalPrice + "元，打败了56%的人，我是真正的省钱达人，不服来挑战！";
		} else if (code == 4) {
			result = "聚劲团帮我省了" + totalPrice
					+ "元，打败了69%的人，故人西辞黄鹤楼，勤俭节约我最牛！";
		} else if (code == 5) {
			result = "聚劲团帮我省了" + totalPrice + "元，打败了81%的人，终于和自己的账单和解啦！";
		} else if (code == 6) {
			result = "聚劲团帮我省了" + totalPrice + "元，打败了99%的人，终于登上了人生巅峰！";
		}
		return result;
	}
}
