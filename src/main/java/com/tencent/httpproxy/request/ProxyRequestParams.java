/*
 * Carries the settings of one proxy HTTP request in final fields filled from a fluent Builder. A
 * caller creates a Builder with the URL, chains with* calls that each store one value and return
 * the same builder, and then calls build. build passes the builder to the constructor, which
 * copies every field across, and the getters return those values unchanged. Nothing is validated
 * or given a default beyond Java's own zero values, so any option that is never set reads back as
 * null, 0 or false.
 */
package com.tencent.httpproxy.request;

import java.util.Map;

public class ProxyRequestParams {
   /**
    * Never reassigned after construction; it is null if the builder was given a null URL, since
    * nothing checks it.
    */
   private final String url;
   private final String referer;
   private final int connectTimeout;
   private final int maxRetries;
   private final boolean followRedirect;
   /**
    * Holds the caller's map itself, not a copy, so later changes to that map show through
    * getHeaders.
    */
   private final Map<String, String> headers;
   /**
    * Holds a reference to the caller's Credentials object, which is likewise not copied.
    */
   private final Credentials credentials;
   private final String body;
   private final String method;
   private final String tag;
   private final String userAgent;
   private final String cookie;
   private final String accept;
   private final int priority;
   private final String cacheKey;
   private final int maxAge;
   private final String contentType;
   private final int readTimeout;
   private final int writeTimeout;
   /**
    * Passed through as an opaque int; nothing here reads individual bits.
    */
   private final int flags;
   private final int chunkSize;
   private final String host;
   private final String path;
   private final String query;
   private final String fragment;
   /**
    * Stored as given; zero or negative values are not rejected, and the same holds for chunkSize
    * and the timeouts.
    */
   private final int retryDelay;

   /**
    * Reads the builder's private fields directly, which a nested class allows; the builder stays
    * usable afterwards, and a later build picks up any values changed since then.
    */
   public ProxyRequestParams(ProxyRequestParams.Builder builder) {
      this.url = builder.url;
      this.referer = builder.referer;
      this.connectTimeout = builder.connectTimeout;
      this.maxRetries = builder.maxRetries;
      this.followRedirect = builder.followRedirect;
      this.headers = builder.headers;
      this.credentials = builder.credentials;
      this.body = builder.body;
      this.method = builder.method;
      this.tag = builder.tag;
      this.userAgent = builder.userAgent;
      this.cookie = builder.cookie;
      this.accept = builder.accept;
      this.priority = builder.priority;
      this.cacheKey = builder.cacheKey;
      this.maxAge = builder.maxAge;
      this.contentType = builder.contentType;
      this.readTimeout = builder.readTimeout;
      this.writeTimeout = builder.writeTimeout;
      this.flags = builder.flags;
      this.chunkSize = builder.chunkSize;
      this.host = builder.host;
      this.path = builder.path;
      this.query = builder.query;
      this.fragment = builder.fragment;
      this.retryDelay = builder.retryDelay;
   }

   public String getUrl() {
      return this.url;
   }

   public int getMaxRetries() {
      return this.maxRetries;
   }

   public ProxyRequestParams.Credentials getCredentials() {
      return this.credentials;
   }

   /**
    * Returns the same map the builder was given, or null when withHeaders was never called;
    * changing it also changes what every params object built from that builder sees.
    */
   public Map<String, String> getHeaders() {
      return this.headers;
   }

   /**
    * Null unless withBody was called.
    */
   public String getBody() {
      return this.body;
   }

   public String getMethod() {
      return this.method;
   }

   public String getTag() {
      return this.tag;
   }

   public String getUserAgent() {
      return this.userAgent;
   }

   public String getCookie() {
      return this.cookie;
   }

   public String getAccept() {
      return this.accept;
   }

   public String getCacheKey() {
      return this.cacheKey;
   }

   public String getContentType() {
      return this.contentType;
   }

   public int getReadTimeout() {
      return this.readTimeout;
   }

   public int getWriteTimeout() {
      return this.writeTimeout;
   }

   /**
    * 0 unless withFlags was called.
    */
   public int getFlags() {
      return this.flags;
   }

   public int getChunkSize() {
      return this.chunkSize;
   }

   public String getHost() {
      return this.host;
   }

   public String getPath() {
      return this.path;
   }

   public String getQuery() {
      return this.query;
   }

   public String getFragment() {
      return this.fragment;
   }

   public int getRetryDelay() {
      return this.retryDelay;
   }

   /**
    * Collects values in mutable fields until build; it has no locking, so concurrent with* calls
    * on one builder can interleave.
    */
   public static class Builder {
      private String accept;
      private int maxAge;
      private int readTimeout;
      private int flags;
      private String cacheKey;
      private final String url;
      private String referer;
      private int connectTimeout;
      private boolean followRedirect;
      private int maxRetries;
      private Map<String, String> headers;
      private ProxyRequestParams.Credentials credentials;
      private String body;
      private String method;
      private String tag;
      private String cookie;
      private int priority;
      private String userAgent;
      private String contentType;
      private int writeTimeout;
      private int chunkSize;
      private String host;
      private String path;
      private String query;
      private String fragment;
      private int retryDelay;


      /**
       * The URL is the only value required up front, and it cannot be replaced later because the
       * field is final.
       */
      public Builder(String url) {
         this.url = url;
      }

      /**
       * Each with* call overwrites the previous value, so only the last one counts:
       * withMaxRetries(3).withMaxRetries(1) builds with 1.
       */
      public ProxyRequestParams.Builder withMaxRetries(int maxRetries) {
         this.maxRetries = maxRetries;
         return this;
      }

      /**
       * Stores the reference only; the map is not copied here or in build.
       */
      public ProxyRequestParams.Builder withHeaders(Map<String, String> headers) {
         this.headers = headers;
         return this;
      }

      public ProxyRequestParams.Builder withCredentials(ProxyRequestParams.Credentials credentials) {
         this.credentials = credentials;
         return this;
      }

      public ProxyRequestParams.Builder withBody(String body) {
         this.body = body;
         return this;
      }

      public ProxyRequestParams.Builder withMethod(String method) {
         this.method = method;
         return this;
      }

      public ProxyRequestParams.Builder withTag(String tag) {
         this.tag = tag;
         return this;
      }

      public ProxyRequestParams.Builder withUserAgent(String userAgent) {
         this.userAgent = userAgent;
         return this;
      }

      public ProxyRequestParams.Builder withCookie(String cookie) {
         this.cookie = cookie;
         return this;
      }

      public ProxyRequestParams.Builder withAccept(String accept) {
         this.accept = accept;
         return this;
      }

      public ProxyRequestParams.Builder withCacheKey(String cacheKey) {
         this.cacheKey = cacheKey;
         return this;
      }

      public ProxyRequestParams.Builder withContentType(String contentType) {
         this.contentType = contentType;
         return this;
      }

      public ProxyRequestParams.Builder withReadTimeout(int readTimeout) {
         this.readTimeout = readTimeout;
         return this;
      }

      public ProxyRequestParams.Builder withWriteTimeout(int writeTimeout) {
         this.writeTimeout = writeTimeout;
         return this;
      }

      public ProxyRequestParams.Builder withHost(String host) {
         this.host = host;
         return this;
      }

      public ProxyRequestParams.Builder withPath(String path) {
         this.path = path;
         return this;
      }

      public ProxyRequestParams.Builder withQuery(String query) {
         this.query = query;
         return this;
      }

      public ProxyRequestParams.Builder withFragment(String fragment) {
         this.fragment = fragment;
         return this;
      }

      public ProxyRequestParams.Builder withFlags(int flags) {
         this.flags = flags;
         return this;
      }

      public ProxyRequestParams.Builder withChunkSize(int chunkSize) {
         this.chunkSize = chunkSize;
         return this;
      }

      /**
       * Like the other int options, this is left at 0 when never called.
       */
      public ProxyRequestParams.Builder withRetryDelay(int retryDelay) {
         this.retryDelay = retryDelay;
         return this;
      }

      /**
       * Returns a new object on each call; two builds from one builder give separate objects that
       * share the same headers map and credentials object.
       */
      public ProxyRequestParams build() {
         return new ProxyRequestParams(this);
      }
   }

   public static class Credentials {
      private String username;
      private String password;
      private String realm;
      private String scheme;

      /**
       * Stores the four arguments as given, including nulls.
       */
      public Credentials(String username, String password, String realm, String scheme) {
         this.username = username;
         this.password = password;
         this.realm = realm;
         this.scheme = scheme;
      }
   }
}
