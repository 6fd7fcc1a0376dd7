/*
 * Loads a logo bitmap off the UI thread and then shows it. The background step checks BitmapCache
 * first. On a miss it makes sure a local logo file exists, trying an offline copy and then
 * downloads, decodes that file and caches the result. The UI step puts the bitmap on the LogoView
 * and notifies the listener, or reports errorCode when there is no bitmap. errorCode is set during
 * loading, read in showBitmap and reset there, so each run starts from 0.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.qqlive.mediaplayer.plugin.LogoManager;
import com.tencent.qqlive.mediaplayer.plugin.LogoView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class LogoLoadTask extends AsyncTask<String, Object, Bitmap> {

	private Context context;

	private LogoManager.LogoLoadListener callback;

	private String logoUrl;

	private String backupUrl;

	private String logoKey;
	
	// 错误码
	private int errorCode = 0;

	private LogoView imageView;

	public LogoLoadTask(Context context, LogoManager.LogoLoadListener callback, LogoView imageView) {
		this.callback = callback;
		this.context = context;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}

	/**
	 * params must hold at least three entries: the logo URL, the backup URL and the cache key. A
	 * null key returns null without checking the cache or the disk.
	 */
	protected Bitmap loadBitmap(String... params) {
		logoUrl = params[0];
		backupUrl = params[1];
		logoKey = params[2];
		Bitmap bitmap = null;
		if (logoKey != null) {
			bitmap = BitmapCache.getInstance().get(logoKey);
			if (bitmap == null) {
				bitmap = loadLogo(logoUrl);
			}
		}
		return bitmap;
	}
	
	/**
	 * When the bitmap is null, the listener receives the errorCode from loading, which stays 0
	 * when no step recorded a failure.
	 */
	protected void showBitmap(Bitmap bitmap){
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setLogoBitmap(bitmap);
			if(callback !=null){
				callback.onBitmapLoaded(bitmap);
			}

		} else {
			if(callback !=null){
				callback.onLoadProgress(errorCode);
			}
		}
		// 加载完成以后，把状态清零
		errorCode = 0;
	}

	/**
	 * Downloads happen only when the logo file is missing. The order is: offline copy, primary
	 * URL, primary URL again with input and output enabled, and finally the backup URL. An
	 * existing file is decoded directly.
	 */
	private Bitmap loadLogo(String url) {
		File logoFile = LogoFileHelper.getFile(context, "logo", logoKey);
		// 文件不存在，需要重新下载
		if (logoFile != null && !logoFile.exists()) {
			boolean succ = copyOfflineLogo();
			if (!succ) {
				// 下载一次
				succ = downloadLogo(url, false);
			}
			if (!succ) {
				// 优先下载主地址的logo，失败之后下载备用地址链接
				succ = downloadLogo(url, true);
			}
			if (!succ) {
				// The result of the backup download is not checked. Decoding follows either way,
				// and if the file is still missing the read throws FileNotFoundException and null
				// is returned.
				downloadLogo(backupUrl, false);
			}
		}
		if (logoKey != null && logoFile != null) {
			BufferedInputStream inputStream = null;
			Bitmap bitmap = null;
			try {
				inputStream = new BufferedInputStream(
						new FileInputStream(logoFile.getAbsolutePath()));
				bitmap = BitmapFactory.decodeStream(inputStream);
				if (bitmap != null) {
					// Caching the decoded bitmap under logoKey lets later tasks skip reading the
					// file.
					BitmapCache.getInstance().put(logoKey, bitmap);
					return bitmap;
				} else {
					return null;
				}
			} catch (OutOfMemoryError e) {
				Logger.printException("MediaplayerMgr", e);
				return null;
			} catch (FileNotFoundException e) {
				Logger.printException("MediaplayerMgr", e);
				return null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {

					}
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Copies the proxy's offline logo for logoKey into the logo file in 8 KB chunks. It returns
	 * true only when the copy loop finishes, and returns false without touching the file when no
	 * offline path is known.
	 */
	private boolean copyOfflineLogo() {
		FileInputStream reader = null;
		BufferedOutputStream writer = null;
		FileOutputStream fos = null;
		File logoFile = null;
		boolean result = false;
		if(!TextUtils.isEmpty(TencentDownloadProxy.getOfflineLogoPath(logoKey))) {
			try {
				logoFile = LogoFileHelper.getFile(context, "logo", logoKey);
				reader = new FileInputStream(TencentDownloadProxy.getOfflineLogoPath(logoKey));   
				fos = new FileOutputStream(logoFile);
				writer = new BufferedOutputStream(fos);
				byte[] buf = new byte[8192]; 
				int len = -1;
				while((len = reader.read(buf)) != -1) { 
					writer.write(buf, 0, len);
					writer.flush();
				}
				result = true;
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
	            e.printStackTrace(); 
	        } finally {
				try {
					if(reader != null) {
						reader.close();
					}
					if(writer != null) {
						writer.close();
					}
					if(fos != null) {
						fos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while closing streams sets errorCode, but result keeps whatever
					// value the copy produced.
					errorCode = 10001;
				}
			}
		}
		return result;
	}

	/**
	 * 下载图片并写入本地logo文件，出现异常时返回false
	 * 
	 * @param urlString
	 * @param postFlag
	 *            为true时设置doInput和doOutput
	 */
	private boolean downloadLogo(String urlString, boolean postFlag) {
		HttpsURLConnection conn_s = null;
		HttpURLConnection conn = null;
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		File logoFile = null;
		try {
			logoFile = LogoFileHelper.getFile(context, "logo", logoKey);
			// When FileValidator rejects the file, no request is made and the method still returns
			// true.
			if(true == FileValidator.validate(logoFile)){
				// 下载
				URL url = new URL(urlString);
				// HttpsURLConnection is chosen whenever the URL text contains "https" anywhere in
				// it.
				if(urlString.contains("https")){
					conn_s = (HttpsURLConnection) url.openConnection();
					// The connect timeout is 5 seconds and the read timeout is 15 seconds.
					conn_s.setConnectTimeout(5 * 1000);
					conn_s.setReadTimeout(15 * 1000);//读取超时
					if (postFlag) {
						conn_s.setDoInput(true);
						conn_s.setDoOutput(true);
					}
					inputStream = new BufferedInputStream(
							conn_s.getInputStream());
					// Only the connection that was opened stays non-null, so the finally block
					// disconnects only that one.
					conn = null;
				}else{
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					conn.setReadTimeout(15 * 1000);// 读取超时
					if (postFlag) {
						conn.setDoInput(true);
						conn.setDoOutput(true);
					}
					inputStream = new BufferedInputStream(
							conn.getInputStream());
					conn_s = null;
				}
				int length = -1;
				FileOutputStream fos = new FileOutputStream(logoFile);
				outputStream = new BufferedOutputStream(fos);
				byte[] buf = new byte[8192];
				while ((length = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, length);
					outputStream.flush();
				}
			}
		} catch (Exception e) {
			// On failure the partial file is deleted, so the next loadLogo call finds it missing
			// and tries again.
			try {
				if(logoFile != null && logoFile.exists()) {
					logoFile.delete();
				}
			} catch (Exception e1) {
			}
			e.printStackTrace();
			// This code is what showBitmap reports to the listener when no bitmap results.
			errorCode = 10001;
			return false;
		} catch (OutOfMemoryError e) {
            if(logoFile != null && logoFile.exists()) {
                try {
                	logoFile.delete();
                } catch (Exception e1) {
                }
            }
            e.printStackTrace();
            errorCode = 10001;
            return false;
        } finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if(conn != null){
					conn.disconnect();
				}
				if(conn_s != null){
					conn_s.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
				errorCode = 10001;
			}
		}
		return true;
	}
}
