/*
 * Keeps one process-wide manager and one lazily created request queue, and turns a URL, optional
 * form parameters and headers into queued HTTP requests. Each enqueue method wraps the caller's
 * listeners in an anonymous request subclass and picks a retry policy whose timeout depends on
 * whether NetworkChecker reports a fast network. It then tags the request and adds it to the
 * shared queue. Both timeouts are read from ProxyConfig once, when the singleton is built, so
 * later changes to the configured timeout are not picked up.
 */
package com.tencent.httpproxy.request;

import com.tencent.httpproxy.NetworkChecker;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.ProxyConfig;
import com.tencent.qqlive.mediaplayer.http.ParamsProvider;
import com.tencent.qqlive.mediaplayer.http.RequestQueue;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.toolbox.RequestQueueFactory;
import com.tencent.qqlive.mediaplayer.http.toolbox.StringRequest;

import java.util.Map;

public class ProxyRequestManager {
   /**
    * Created on first use by getRequestQueue and then shared by every request this manager
    * enqueues.
    */
   private static RequestQueue requestQueue = null;
   private static ProxyRequestManager instance = null;
   private int baseTimeout;
   private int fallbackTimeout;
   /**
    * Passed to every retry policy; it stays 0 because nothing in this class changes it.
    */
   private int sequence;


   private ProxyRequestManager() {
      this.baseTimeout = ProxyConfig.getInstance().getTimeout();
      // The char constant widens to the int 2000, so a configured base of 5000 gives a
      // slow-network timeout of 7000.
      this.fallbackTimeout = this.baseTimeout + '\u07d0';
      this.sequence = 0;
   }

   /**
    * Synchronized so that concurrent first calls create only one instance.
    */
   public static synchronized ProxyRequestManager getInstance() {
      if(instance == null) {
         instance = new ProxyRequestManager();
      }

      return instance;
   }

   public RequestQueue getRequestQueue() {
      if(requestQueue == null) {
         // Built with the application context held by TencentDownloadProxy.
         requestQueue = RequestQueueFactory.newRequestQueue(TencentDownloadProxy.getApplicationContext());
      }
      return requestQueue;
   }

   /**
    * timeoutScale multiplies whichever timeout is chosen below; listener receives the response as
    * a String and errorListener receives any failure.
    */
   public void enqueueStringRequest(int timeoutScale, String tag, String url, final ParamsProvider paramsProvider, final Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      // Method code 1 is used, and paramsProvider is asked each time getParams is called rather
      // than once here; a null provider or null headers map falls back to the superclass default.
      StringRequest request = new StringRequest(1, url, listener, errorListener) {
         @Override
         protected Map<String, String> getParams() {
            return paramsProvider != null ? paramsProvider.getParams() : super.getParams();
         }

         @Override
         public Map<String, String> getHeaders() {
            return headers != null ? headers : super.getHeaders();
         }
      };
      // Example: a base of 5000 and a scale of 2 give 10000 on a fast network and (5000 + 2000) *
      // 2 = 14000 otherwise.
      if(NetworkChecker.isFastNetwork()) {
         request.setRetryPolicy(new RetryPolicy(this.baseTimeout * timeoutScale, this.sequence));
      } else {
         request.setRetryPolicy(new RetryPolicy(this.fallbackTimeout * timeoutScale, this.sequence));
      }

      request.setTag((Object)tag);
      this.getRequestQueue().add(request);
   }

   /**
    * Same flow as enqueueStringRequest, with a PlainRequest in place of a StringRequest;
    * parameter, header, timeout and tag handling are identical.
    */
   public void enqueueRawRequest(int timeoutScale, String tag, String url, final ParamsProvider paramsProvider, final Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      PlainRequest request = new PlainRequest(1, url, listener, errorListener) {
         @Override
         protected Map<String, String> getParams() {
            return paramsProvider != null ? paramsProvider.getParams() : super.getParams();
         }

         @Override
         public Map<String, String> getHeaders() {
            return headers != null ? headers : super.getHeaders();
         }
      };
      if(NetworkChecker.isFastNetwork()) {
         request.setRetryPolicy(new RetryPolicy(this.baseTimeout * timeoutScale, this.sequence));
      } else {
         request.setRetryPolicy(new RetryPolicy(this.fallbackTimeout * timeoutScale, this.sequence));
      }

      request.setTag((Object)tag);
      this.getRequestQueue().add(request);
   }
}
