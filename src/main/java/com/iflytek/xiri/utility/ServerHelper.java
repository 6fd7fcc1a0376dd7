/*
 * Builds request URLs for the voice service and fetches each one with a plain HTTP GET. get is the
 * single path for every request: it rewrites the host through resolve, reads a 200 response as
 * UTF-8 text, and then posts either onOK with the body or onError.
 */
package com.iflytek.xiri.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Requests to the voice cloud (device UUID, app domains, look-back channels, on-demand search).
 * Each request runs on its own thread; the listener is called on the main thread. The setting
 * "kids.server" (host:port), when present, sends every request to that server instead.
 */
public class ServerHelper {
	private static final String TAG = "ServerHelper";
	static final String BASE = "http://itv2.voiceapi.example/v3/";

	/**
	 * get only ever calls onError or onOK, so onBitmapOK is never called from this class.
	 */
	public interface ServerListener {
		void onError();

		void onOK(String response);

		void onBitmapOK(Bitmap bitmap);
	}

	/**
	 * Each map entry becomes one query parameter on the uuid path.
	 */
	public static void getUUID(Context context, ServerListener listener, Map<String, String> params) {
		Uri.Builder b = Uri.parse(BASE + "uuid/").buildUpon();
		for (Map.Entry<String, String> e : params.entrySet())
			b.appendQueryParameter(e.getKey(), e.getValue());
		get(b.build().toString(), listener);
	}

	public static void getAppidUrlList(Context context, ServerListener listener) {
		get(BASE + "tvdomain/", listener);
	}

	/**
	 * The URL is used as given, though resolve can still replace its host.
	 */
	public static void getTVBackChannelList(ServerListener listener, String url) {
		get(url, listener);
	}

	/** Search filters as query parameters; each person and team as a repeated "person"/"team". */
	public static void getOndemandList(Context context, Map params, List personList, List teamList,
			ServerListener listener) {
		Uri.Builder b = Uri.parse(BASE + "ondemand/").buildUpon();
		// String.valueOf writes a null value as the text "null", and parameter order follows the
		// map's iteration order. Example: {"type": "movie"} with persons A and B gives
		// ?type=movie&person=A&person=B.
		for (Object key : params.keySet())
			b.appendQueryParameter(String.valueOf(key), String.valueOf(params.get(key)));
		if (personList != null)
			for (Object person : personList)
				b.appendQueryParameter("person", String.valueOf(person));
		if (teamList != null)
			for (Object team : teamList)
				b.appendQueryParameter("team", String.valueOf(team));
		get(b.build().toString(), listener);
	}

	/**
	 * Keeps the path and query and replaces only the scheme and host, so with kids.server set to
	 * "host:8080" the tvdomain request goes over http to host:8080 with the same path.
	 */
	static String resolve(String url) {
		String server = System.getProperty("kids.server");
		if (server == null || server.isEmpty())
			return url;
		Uri uri = Uri.parse(url);
		return uri.buildUpon().scheme("http").encodedAuthority(server).build().toString();
	}

	private static void get(final String url, final ServerListener listener) {
		// Created on the calling thread but bound to the main looper, so results reach the main
		// thread whichever thread calls.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
					// Connect and read each wait up to ten seconds before failing into onError.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200 leaves body null, which later becomes onError.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						// read returns -1 at the end of the stream, which ends the loop.
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
						in.close();
						body = out.toString("UTF-8");
					}
					conn.disconnect();
				} catch (Exception e) {
					// Failures are logged only when debug logging is on, and are then reported as
					// onError, the same as a bad status.
					MyLog.logD(TAG, url + " failed: " + e.getMessage());
				}
				// Copied into a final local because the posted Runnable can only capture final
				// variables.
				final String result = body;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result == null)
							listener.onError();
						else
							listener.onOK(result);
					}
				});
			}
		}).start();
	}
}
