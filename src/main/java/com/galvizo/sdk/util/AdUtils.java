/*
 * Static helpers for building requests: removing named parameters from a URL, pulling the host or
 * scheme-plus-host out of a URL, hex MD5, network checks and null-tolerant URL encoding.
 * encodeParam combines md5 and encoding by a SignConfig's per-parameter rules. Failures are mostly
 * caught and turned into a default value instead of thrown.
 */
package com.galvizo.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.galvizo.sdk.model.ParamSpec;
import com.galvizo.sdk.model.SignConfig;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdUtils {
	/**
	 * 从url中移除列表里的参数
	 */
	public static String stripParams(String url, List<String> list,
			String startStr, String endStr) {
		try {
			// Sorts the caller's list in place.
			list = sortByName(list);

			for (String paramName : list) {
				// startStr and endStr enter the regex unescaped. With "&" and "=", name "id"
				// builds "&id=[^&]*", so "a?x=1&id=5&y=2" becomes "a?x=1&y=2".
				if (url.contains(startStr + paramName)) {
					url = url.replaceAll(startStr + paramName + endStr
							+ "[^" + startStr + "]*", "");
				}
			}
		} catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * 排序
	 */
	private static List<String> sortByName(List<String> list) {
		try {
			Collections.sort(list, new ParamComparator());
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * 通过正则表达式提取出域名(已http://ns.google.com.hk为例)
	 */
	public static String extractDomain(String url){
		try {
			String ref = "(?<=//|)((\\w)+\\.)+\\w+";
	        Pattern pattern = Pattern.compile(ref);
	        Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				return matcher.group();
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static String extractBaseUrl(String url){
		try{
			String baseUrl = "";
			String ref = "^([\\w\\d]+):\\/\\/([\\w\\d\\-_]+(?:\\.[\\w\\d\\-_]+)*)"; 
			Pattern pattern = Pattern.compile(ref);
			Matcher matcher = pattern.matcher(url);
			if (matcher.find()) {
				baseUrl = matcher.group(0);
			}
			return baseUrl;
		}catch(Exception e){
			return "";
		}
	}
	
	public static String md5(String text) {
		try {
			// Null or empty text is returned unchanged.
			if (!TextUtils.isEmpty(text)) {
				MessageDigest messageDigest = null;
				try {
					messageDigest = MessageDigest.getInstance("MD5");
					messageDigest.update(text.getBytes());
					String tempStr = new BigInteger(1, messageDigest.digest())
							.toString(16);
					StringBuilder sb = new StringBuilder();
					// BigInteger drops leading zeros, so a digest starting with a zero byte prints
					// fewer than 32 hex digits; the loop left-pads it with "0".
					while (tempStr.length() < 32) {
						sb.append("0").append(tempStr);
						tempStr = sb.toString();
						sb.setLength(0);
					}
					text = tempStr;
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		return text;
	}
	
	public static boolean isNetworkConnected(Context context) {
		// Starts true, so a failed lookup, such as with a null context, still reports connected.
		boolean isConnect = true;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				isConnect = true;
			} else {
				isConnect = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isConnect;
	}

	/**
	 * 网络状态是否可用
	 * @param type ConnectivityManager.TYPE_MOBILE or
	 *             ConnectivityManager.TYPE_WIFI
	 */
	public static boolean isNetworkAvailable(Context context, int type) {
		boolean isConnect = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo info = manager.getNetworkInfo(type);
				if (info != null) {
					isConnect = info.isAvailable();
				}
			}
		} catch (Throwable e) {
		}
		return isConnect;
	}

	public static String urlEncode(String text) {
		try {
			// Null, empty and any-case "null" become ""; other text is form-encoded in UTF-8, so a
			// space becomes "+".
			if (TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")) {
				text = "";
			} else {
				text = URLEncoder.encode(text, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
		}
		return text;
	}

	public static String emptyIfNull(String text) {
		if (TextUtils.isEmpty(text) || text.equalsIgnoreCase("null")) {
			text = "";
		}
		return text;
	}

	public static String encodeParam(String value,
			ParamSpec spec, SignConfig config) {
		try {
			if (config.options.encryptTypes.containsKey(spec.name)
					&& "md5".equals(config.options.encryptTypes.get(spec.name))) {
				String tmp = value;
				// For MAC the colons are stripped first, so "AA:BB:CC" hashes "AABBCC"; a null MAC
				// becomes "", which md5 returns unchanged.
				if ("MAC".equals(spec.name)) {
					if (tmp == null) {
						tmp = "";
					} else {
						tmp = tmp.replaceAll(":", "");
					}
				}
				if (tmp == null) {
					value = "";
				} else {
					value = AdUtils.md5(tmp);
				}

			}

			// A null value becomes "" on both paths; only needEncode values are URL-encoded.
			if (!spec.needEncode) {
				if (value == null) {
					value = "";
				}
				return value;
			} else {
				if (value == null) {
					value = "";
				} else {
					value = URLEncoder.encode(value, "utf-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			value = "";
		}
		return value;
	}
}
