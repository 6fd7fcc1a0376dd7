/*
 * Lazily created single HTTP client over HttpURLConnection that fetches text and carries cookies
 * per host. Each request starts in openConnection, which escapes the URL and sets timeouts and a
 * form content type. httpGet reads the body as a string, while getWithCookies sends stored cookies
 * for the URL's host and records the ones the response sets. Cookies are kept through CookieStore
 * under the MD5 of the host from AdUtils.extractDomain.
 */
package com.galvizo.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galvizo.sdk.api.ApiConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class SecureHttpClient {
	
	private static SecureHttpClient instance = null;
	private Context context;
	
	/**
	 * The context from the first call is kept for the instance's life; later contexts are ignored.
	 */
	public static SecureHttpClient getInstance(Context context) {
		if (instance == null) {
			synchronized (SecureHttpClient.class) {
				if (instance == null) {
					instance = new SecureHttpClient(context);
				}
			}
		}
		return instance;
	}
	
	private SecureHttpClient(Context context) {
		this.context = context;
	}
	
	private HttpURLConnection openConnection(String url) {
		HttpURLConnection httpConnection = null;
		try {
			// Letters, digits and the listed characters pass through, so "/", "?", "&" and "%"
			// survive while spaces and non-ASCII are percent-encoded.
			url = Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
			httpConnection = (HttpURLConnection) new URL(url).openConnection();
			httpConnection.setConnectTimeout(ApiConfig.REQUEST_TIMEOUT);
			httpConnection.setReadTimeout(ApiConfig.REQUEST_TIMEOUT);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		} catch (Exception e) {
			e.printStackTrace();
			httpConnection = null;
		}
		return httpConnection;
	}
	
	/**
	 * <pre>HTTP GET</pre>
	 */
	public String httpGet(String url) {
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		BufferedReader reader = null;
		String s = null;
		try {
			httpConnection = openConnection(url);
			if (httpConnection != null) {
				is = httpConnection.getInputStream();
				if (is != null) {
					reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					StringBuffer sb = new StringBuffer();
					String line = null;
					// Lines are joined without separators, so the body's line breaks are lost; any
					// failure returns null.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					s = sb.toString();
				}
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return s;
	}
	
	/**
	 * HTTP-GET & take cookies
	 */
	public HttpURLConnection getWithCookies(String url) {
		HttpURLConnection httpConnection = null;
		try {
			httpConnection = openConnection(url);
			if (httpConnection != null) {
				// Get cookies & save cookies
				httpConnection.setRequestMethod("GET");
				httpConnection.setInstanceFollowRedirects(false);
				String key = AdUtils.md5(AdUtils.extractDomain(url));
				String cookies = CookieStore.read(context, "com.galvizo.sdk.other", key);
				if (!TextUtils.isEmpty(cookies)) {
					httpConnection.setRequestProperty("Cookie", cookies);
				}
				// getHeaderFields inside saveCookies sends the request, so the method, redirect
				// flag and Cookie header must be set before this call; the connection comes back
				// already answered.
				saveCookies(httpConnection, url);
			}
		} catch (Exception e) {
			httpConnection = null;
		}
		return httpConnection;
	}
	
	/**
	 * Save cookies
	 */
	protected void saveCookies(HttpURLConnection connection, String url) {
		try {
			Map<String, List<String>> headerMap = connection.getHeaderFields();
			if(headerMap != null){
				List<String> cookies = headerMap.get("Set-Cookie");
				if (cookies != null && cookies.size() > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < cookies.size(); i++) {
						String cookie = cookies.get(i);
						// Only the name=value part before the first ";" is kept: "a=1; Path=/" and
						// "b=2; HttpOnly" give "a=1; b=2; ".
						String str[] = cookie.split(";");
						if (str != null && str.length > 0) {
							sb.append(str[0]);
							sb.append(";");
							sb.append(" ");
						}
					}
					//去掉最後一個分號
					sb.replace(sb.lastIndexOf(";"), sb.lastIndexOf(";") + 1, "");
					String domain = AdUtils.extractDomain(url);
					if (!TextUtils.isEmpty(domain)) {
						String key = AdUtils.md5(domain);
						String cookie = sb.toString();
						if (!TextUtils.isEmpty(cookie)) {
							CookieStore.save(context, "com.galvizo.sdk.other", key, cookie);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
