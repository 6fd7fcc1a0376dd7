/*
 * Holds the options of one proxy task, built through a nested Builder that takes the URL up front
 * and then chained with* setters. build copies the builder's values into a new object. Unlike
 * ProxyRequestParams, it carries a single timeout and a priority, and its Credentials class
 * exposes its four values through getters. The fields are not final, but no method shown writes
 * them after the constructor.
 */
package com.tencent.httpproxy.request;

import java.util.Map;

public class ProxyTaskParams {
   private String userAgent;
   private String body;
   private String referer;
   private String url;
   private int flags;
   /**
    * Shares the map the caller passed to withHeaders; no copy is made.
    */
   private Map<String, String> headers;
   private String tag;
   private int maxRetries;
   private String cookie;
   private ProxyTaskParams.Credentials credentials;
   private String contentType;
   /**
    * A single timeout value; it is 0 unless withTimeout is called, and this class neither scales
    * nor checks it.
    */
   private int timeout;
   private String accept;
   /**
    * 0 unless withPriority is called; the class assigns no meaning to higher or lower values.
    */
   private int priority;

   /**
    * Copies the builder's current values; later with* calls on the same builder do not affect this
    * object, except through the shared headers map and credentials object.
    */
   public ProxyTaskParams(ProxyTaskParams.Builder builder) {
      this.url = builder.url;
      this.referer = builder.label;
      this.timeout = builder.timeout;
      this.maxRetries = builder.maxRetries;
      this.priority = builder.priority;
      this.headers = builder.headers;
      this.credentials = builder.credentials;
      this.tag = builder.tag;
      this.body = builder.body;
      this.userAgent = builder.userAgent;
      this.cookie = builder.cookie;
      this.flags = builder.flags;
      this.contentType = builder.contentType;
      this.accept = builder.accept;
   }

   public String getUrl() {
      return this.url;
   }

   public int getTimeout() {
      return this.timeout;
   }

   public int getMaxRetries() {
      return this.maxRetries;
   }

   public int getPriority() {
      return this.priority;
   }

   public Map<String, String> getHeaders() {
      return this.headers;
   }

   public ProxyTaskParams.Credentials getCredentials() {
      return this.credentials;
   }

   public String getTag() {
      return this.tag;
   }

   public String getBody() {
      return this.body;
   }

   public String getUserAgent() {
      return this.userAgent;
   }

   public String getCookie() {
      return this.cookie;
   }

   public int getFlags() {
      return this.flags;
   }

   public String getContentType() {
      return this.contentType;
   }

   public String getAccept() {
      return this.accept;
   }

   /**
    * Collects values in mutable fields with no locking; each with* returns this so calls can be
    * chained.
    */
   public static class Builder {
      private int timeout;
      private String userAgent;
      private int maxRetries;
      private String cookie;
      private String contentType;
      private Map<String, String> headers;
      private final String url;
      private String accept;
      private String tag;
      private String body;
      private ProxyTaskParams.Credentials credentials;
      private String label;
      private int flags;
      private int priority;


      /**
       * The URL is fixed here because the field is final; a null URL is accepted.
       */
      public Builder(String url) {
         this.url = url;
      }

      public ProxyTaskParams.Builder withHeaders(Map<String, String> headers) {
         this.headers = headers;
         return this;
      }

      public ProxyTaskParams.Builder withAccept(String accept) {
         this.accept = accept;
         return this;
      }

      public ProxyTaskParams.Builder withCredentials(ProxyTaskParams.Credentials credentials) {
         this.credentials = credentials;
         return this;
      }

      /**
       * Overwrites any earlier value: withTimeout(3000).withTimeout(5000) leaves 5000.
       */
      public ProxyTaskParams.Builder withTimeout(int timeout) {
         this.timeout = timeout;
         return this;
      }

      public ProxyTaskParams.Builder withTag(String tag) {
         this.tag = tag;
         return this;
      }

      public ProxyTaskParams.Builder withMaxRetries(int maxRetries) {
         this.maxRetries = maxRetries;
         return this;
      }

      public ProxyTaskParams.Builder withBody(String body) {
         this.body = body;
         return this;
      }

      public ProxyTaskParams.Builder withPriority(int priority) {
         this.priority = priority;
         return this;
      }

      public ProxyTaskParams.Builder withUserAgent(String userAgent) {
         this.userAgent = userAgent;
         return this;
      }

      public ProxyTaskParams.Builder withFlags(int flags) {
         this.flags = flags;
         return this;
      }

      public ProxyTaskParams.Builder withCookie(String cookie) {
         this.cookie = cookie;
         return this;
      }

      public ProxyTaskParams.Builder withContentType(String contentType) {
         this.contentType = contentType;
         return this;
      }

      /**
       * Creates a new object on each call, so one builder can produce several task params.
       */
      public ProxyTaskParams build() {
         return new ProxyTaskParams(this);
      }
   }

   /**
    * Keeps the four values exactly as passed, and any of them may be null; the getters return them
    * unchanged.
    */
   public static class Credentials {
      private String username;
      private String password;
      private String realm;
      private String scheme;

      public Credentials(String username, String password, String realm, String scheme) {
         this.username = username;
         this.password = password;
         this.realm = realm;
         this.scheme = scheme;
      }

      public String getPassword() {
         return this.password;
      }

      public String getRealm() {
         return this.realm;
      }

      public String getUsername() {
         return this.username;
      }

      public String getScheme() {
         return this.scheme;
      }
   }
}
