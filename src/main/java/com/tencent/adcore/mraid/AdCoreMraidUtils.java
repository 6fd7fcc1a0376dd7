/*
 * Static helpers for the MRAID code. They convert between pixels and dp, read assets into bitmaps
 * or a cached script string, fetch a URL over HTTP, save a stream to a new file in the public
 * Pictures folder, and parse base URLs, image extensions and calendar date strings. Apart from the
 * cached bridge script they keep no state. The return types of fetchUrl, generateImageFilePath and
 * writeToDisk let them be chained to save a remote picture.
 */
package com.tencent.adcore.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tencent.adcore.utility.AdCoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AdCoreMraidUtils {

	/**
	 * Filled by the first successful getMraidBridgeJavascript call and then returned by every
	 * later call, whatever filename that call is given.
	 */
	private static String mraidBridgeJavascript;
	
	public static float getDensity() {
		return AdCoreUtils.density;
	}

	/**
	 * Returns null when the asset can't be opened or decoded; the stream is closed in every case.
	 */
	public static Bitmap bitmapFromFile(Context context, String name) {
		InputStream inputStream = null;
		Bitmap bitmap = null;

		try {
			inputStream = context.getAssets().open(name);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable t) {
			}
		}

		return bitmap;
	}

	/**
	 * Both conversions truncate toward zero: 100 px at density 1.5 gives 66 dp, and 45 dp at 1.5
	 * gives 67 px.
	 */
	public static int pixelToDp(int size, float density) {
		return (int) (size / density);
	}

	public static int dpToPixel(int size, float density) {
		return (int) (size * density);
	}

	/**
	 * Returns the body stream only for status 200; any other status, or any exception including a
	 * malformed URL, yields null. The caller must close a returned stream.
	 */
	public static InputStream fetchUrl(String url) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);

			int responseCode = httpResponse.getStatusLine().getStatusCode();

			if (responseCode == 200) {
				return httpResponse.getEntity().getContent();
			}
		} catch (Exception e) {}

		return null;
	}

	/**
	 * Names the file picture-<current millis> followed by the URL's extension; mkdirs' result is
	 * ignored, so a Pictures directory that already exists works the same.
	 */
	public static File generateImageFilePath(String url) {
		long timestamp = System.currentTimeMillis();

		File imagesDirectory = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		imagesDirectory.mkdirs();

		File file = new File(imagesDirectory, "picture-" + timestamp
				+ parseImageExtension(url));
		return file;
	}

	/**
	 * Takes the text from the last dot, but only when that dot comes after the last slash:
	 * .../a/photo.jpg gives .jpg, while .../v1.2/photo gives an empty string.
	 */
	public static String parseImageExtension(String url) {
		int index = url.lastIndexOf(".");
		if (index < 0 || index < url.lastIndexOf("/")) {
			return "";
		}
		return url.substring(index);
	}

	/**
	 * Copies in 1 KB chunks until read returns 0 or -1, closes both streams even if writing fails,
	 * and returns the file's absolute path. A null stream throws before the file is created.
	 */
	public static String writeToDisk(InputStream inputStream, File file)
			throws IOException {

		if (inputStream == null) {
			throw new IOException("NULL input stream in writeToDisk");
		}
		int read;
		byte[] buffer = new byte[1024];

		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(file);

			while ((read = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, read);
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable t) {
				// do nothing
			}

			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Throwable t) {
				// do nothing
			}
		}

		return file.getAbsolutePath();
	}

	/**
	 * A failed read leaves the cache null, so this call returns null and the next call tries
	 * again.
	 */
	public static String getMraidBridgeJavascript(Context context, String filename) {
		InputStream inputStream = null;
		BufferedReader reader = null;

		if (mraidBridgeJavascript != null) {
			return mraidBridgeJavascript;
		}

		try {
			inputStream = context.getAssets().open(filename);
			reader = new BufferedReader(new InputStreamReader(inputStream,
					"UTF-8"), 16 * 1024);

			StringBuilder sBuilder = new StringBuilder();
			char[] buffer = new char[4096];

			for (int read; (read = reader.read(buffer)) != -1;) {
				sBuilder.append(buffer, 0, read);
			}

			mraidBridgeJavascript = sBuilder.toString();
		} catch (Throwable t) {
			// the cached script stays unset
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Throwable t) {
			}

			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Throwable t) {
			}
		}

		return mraidBridgeJavascript;
	}

	public static String parseBaseUrl(String mwebUrl) {
		String baseUrl = null;

		try {
			URL url = new URL(mwebUrl);

			if (!url.getPath().equalsIgnoreCase("")) { // there is a page in the
														// path => get the
														// base url from the
														// path
				int index = mwebUrl.lastIndexOf("/");
				if (index > -1) {
					baseUrl = mwebUrl.substring(0, index + 1);
				} else {
					baseUrl = null;
				}
			} else { // there is no path => what we got is already the base
						// url
				baseUrl = mwebUrl;
			}
		} catch (Exception e) {
			baseUrl = null;
		}

		return baseUrl;
	}

	/**
	 * Expects the date, a literal T, hours and minutes, then a numeric zone such as +0800, and
	 * returns epoch milliseconds; text that doesn't fit throws ParseException. A new formatter is
	 * built on every call because SimpleDateFormat is not thread-safe.
	 */
	public static Long parseDateString(String dateAsString) throws ParseException {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mmZ", Locale.getDefault());
		return simpleDateFormat.parse(dateAsString).getTime();
	}
}
