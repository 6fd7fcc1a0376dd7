/*
 * Builds query strings. An instance collects key=value pairs, starting with "?" and then "&".
 * Static helpers join a base URL, an optional suffix and a builder's text, or append a map of
 * pairs to an existing URL.
 */
package com.lib.util;

import java.util.Map;

public class UrlBuilder {
	private StringBuilder builder = new StringBuilder();
	private boolean hasQuery = false;

	/**
	 * A null builder adds nothing. A builder with no params adds "" through toString.
	 */
	public static String formatUrl(String baseUrl, String urlSuffix, UrlBuilder builder) {
		return builder != null ? String.format("%s%s%s", baseUrl, urlSuffix, builder.toString()) : String.format("%s%s", baseUrl, urlSuffix);
	}

	/**
	 * Same output as the three-argument formatUrl.
	 */
	public static String formatUrlWithSuffix(String baseUrl, String urlSuffix, UrlBuilder builder) {
		return builder != null ? String.format("%s%s%s", baseUrl, urlSuffix, builder.toString()) : String.format("%s%s", baseUrl, urlSuffix);
	}

	public static String formatUrl(String baseUrl, UrlBuilder builder) {
		return builder != null ? String.format("%s%s", baseUrl, builder.toString()) : baseUrl;
	}

	public static String appendQuery(String baseUrl, Map<String, String> queryPairs) {
		if (queryPairs == null || queryPairs.isEmpty()) {
			return baseUrl;
		}
		StringBuilder builder = new StringBuilder(baseUrl);
		// Example: "a" becomes "a?k=v", "a?x=1" becomes "a?x=1&k=v", and "a?" becomes "a?k=v".
		// Pairs follow the map's iteration order.
		if (!baseUrl.contains("?")) {
			builder.append("?");
		} else if (!baseUrl.endsWith("?")) {
			builder.append("&");
		}
		boolean first = true;
		for (String key : queryPairs.keySet()) {
			if (!first) {
				builder.append("&");
			} else {
				first = false;
			}
			builder.append(key).append("=").append(queryPairs.get(key));
		}
		return builder.toString();
	}

	/**
	 * Keys are appended as given and a null value becomes an empty string. Example: addParam("a",
	 * "1").addParam("b", null) yields "?a=1&b=".
	 */
	public UrlBuilder addParam(String key, String value) {
		if (hasQuery) {
			this.builder.append("&").append(key).append("=").append(value != null ? value : "");
		} else {
			hasQuery = true;
			this.builder.append("?").append(key).append("=").append(value != null ? value : "");
		}
		return this;
	}

	public UrlBuilder addParam(String key, int value) {
		if (hasQuery) {
			this.builder.append("&").append(key).append("=").append(value);
		} else {
			hasQuery = true;
			this.builder.append("?").append(key).append("=").append(value);
		}
		return this;
	}

	/**
	 * Returns "" until the first addParam, so an unused builder contributes nothing.
	 */
	@Override public String toString() {
		return hasQuery ? this.builder.toString() : "";
	}
}
