/*
 * A stateful HTTP helper. Callers first set the method, user agent, timeout, extra headers and
 * post_data, then call getResponse. Afterwards they read the result through getContent, getStatus
 * and getSerializedHeader. Each request uses a new DefaultHttpClient, so cookies persist only
 * through this object's own list. That list is filled from Set-Cookie replies, sent back as one
 * cookie header, and cleared whenever the target host changes.
 */
package com.quadarix.middleware.urlAgent.luaModule;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyHttpSession {

	private static final String TAG = "luaModule.EasyHttpSession";
	
	/**
	 * This is sent whenever user_agent is still the initial empty literal.
	 */
	private final String defaultUa = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
	
	private String url = "";
	
	private String method = "get";
	
	private String version = "1.1";
	
	/**
	 * This is the POST body, written as bytes in the platform default charset.
	 */
	String post_data = "";
	
	/**
	 * The value is in milliseconds and is used as both the connect and the socket timeout.
	 */
	private int time_out = 15000;
	
	private String user_agent="";
	
	private String domain = "";
	
	private Map<String,String> headers = new HashMap<String,String>();
	
	/**
	 * Only each cookie's name and value are ever sent back; the expires, path and domain fields
	 * are stored but not checked.
	 */
	private List<Cookie> cookies = new ArrayList<Cookie>();

	
	EasyHttpSession(){
	}
	
	/**
	 * Builds a single header such as "a=1;b=2;", with a trailing semicolon. No header is added
	 * when the list is empty.
	 */
	private void AddCookies(HttpGet requesst){
		if(	cookies.size() > 0){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < cookies.size(); i++){
			Cookie c  = (Cookie)cookies.get(i);
			sb.append(c.name).append("=").append(c.value).append(";");
		}
		
		
		requesst.addHeader("cookie", sb.toString());
		}
	}
	private void AddCookies(HttpPost requesst) {
		if(	cookies.size() > 0){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < cookies.size(); i++){
			Cookie c  = (Cookie)cookies.get(i);
			sb.append(c.name).append("=").append(c.value).append(";");
		}
		
		
		requesst.addHeader("cookie", sb.toString());
		}
		
	}
	
	/**
	 * The first ';' segment is taken as name=value, and the later ones are matched as attributes.
	 * "sid=abc; Path=/; Domain=x" gives name sid, value abc, path "/" and domain "x". Splitting on
	 * '=' keeps only the second piece, so "t=a=b" stores "a". A name that arrives again is
	 * appended, not replaced.
	 */
	private void SaveCookies(HttpResponse response){
		Header []hhh =  response.getHeaders("Set-Cookie");
		
		if(hhh != null){
		for(int i = 0; i < hhh.length; i++){
			String value = hhh[i].getValue();
			String[]arr = value.split(";");
			
			Cookie cookie = new Cookie();
			for(int j = 0; j < arr.length; j++){
				String kv = arr[j];
				String[]arrTemp = kv.split("=");
				String k = arrTemp[0].trim();
				String v = arrTemp.length > 1? arrTemp[1].trim() : "";
				
				if(j == 0){
					cookie.name = k;
					cookie.value = v;
				}
				
				if(k.equalsIgnoreCase("expires")){
					cookie.expires = v;
				}else if(k.equalsIgnoreCase("path")){
					cookie.path = v;
				}else if(k.equalsIgnoreCase("domain")){
					cookie.domain = v;
				}else if(k.equalsIgnoreCase("version")){
					cookie.version = v;
				}
			}
			
			cookies.add(cookie);
		}
		}
	}
	
	
	
	public void clearCookie(){
		cookies.clear();
	}
	
	public void clearHeader(){
		headers.clear();
	}
	
	public void close(){
	}
	
	public String getContent(HttpResponse response){
		String strResult = "";
		try {

			// A null response throws here and is caught below, so the method returns "Error".
			if (response.toString() != null && response.toString() != "") {

			
				StringBuilder builder = new StringBuilder();
				
				Header cet = response.getEntity().getContentEncoding();
				String ce = "";
				if(cet != null){
					ce = cet.getValue();
				}
			       
			       InputStreamReader isr;
			        // The body is unzipped only when Content-Encoding is exactly "gzip". That
			        // decoded stream is read with the default charset, and all others as UTF-8.
			        if (ce != null && ce.equals("gzip")) {
			             InputStream is = response.getEntity().getContent();
			             GZIPInputStream ip = new GZIPInputStream(is);
			             isr = new InputStreamReader(ip);
			         } else {
			        	 isr = new InputStreamReader(response.getEntity().getContent(),"utf-8");
			        }
			        
					// For HEAD the result is just "1" and the body is not read.
					if (method.toUpperCase().equals("HEAD")) {
						strResult="1";
					}else{
						BufferedReader reader = new BufferedReader(isr);
						// Lines are joined without their line breaks.
						String line = reader.readLine();
						while (line != null) {
							builder.append(line);
							line = reader.readLine();
						}
						strResult = builder.toString();
					}
					
					
					isr.close();
			}

		} catch (Exception e) {
			strResult = "Error";
			e.printStackTrace();
		}
		
		return strResult;
	}
	/**
	 * This returns the live map, so edits to it change the headers of later requests.
	 */
	public Map<String,String> getHeaders(){
		return headers;
	}
	
	public HttpResponse getResponse(String url) {

		HttpResponse response = null;
		
		// An empty URL gives null without a request. A method other than GET, HEAD or POST also
		// returns null.
		if (url.equals(""))
			return response;
		
					Uri u = Uri.parse(url);
					String host = u.getHost();
					// Cookies are dropped whenever the host differs from the previous one. On the
					// first call domain is "", so the clear is harmless.
					if(domain.equalsIgnoreCase(host) == false){
						domain = host;
						cookies.clear();
					}
					HttpClient httpClient = new DefaultHttpClient();
					HttpParams params = httpClient.getParams();
					
					// The client follows redirects itself. Its own cookie store is new for each
					// request, so only the cookie list carries cookies across calls.
					params.setParameter("http.protocol.handle-redirects", true);
					
					HttpClientParams.setCookiePolicy(params, CookiePolicy.RFC_2965);
					
					HttpConnectionParams.setConnectionTimeout(params, time_out);
					HttpConnectionParams.setSoTimeout(params, time_out);
				

					
					if (method.toUpperCase().equals("GET")
							|| method.toUpperCase().equals("HEAD"))	{
						HttpGet httpGet = new HttpGet(url);
						
						if(user_agent == ""){
							httpGet.addHeader("User-Agent", this.defaultUa);
						}else{
							httpGet.addHeader("User-Agent", user_agent);
						}
						
						httpGet.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
						httpGet.addHeader("Accept-Charset", "utf-8");
						// gzip is requested here, which is why getContent checks for it.
						httpGet.addHeader("Accept-Encoding", "gzip");
   
						// addHeader adds rather than overrides, so a custom header with a
						// default's name, such as Accept, is sent twice.
						if(headers.size()>0){
							for (Map.Entry<String, String> entry : headers.entrySet() ) {
								httpGet.addHeader(entry.getKey(), entry.getValue());
							}
						}
						
						AddCookies(httpGet);
						
						try {
							// An IOException leaves response null; it is printed, not rethrown.
							response = httpClient.execute(httpGet);
							if(response != null){
								SaveCookies(response);							
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					} else if (method.toUpperCase().equals("POST")){
										
						try {
							
							HttpPost httpPost = new HttpPost(url);
														
		
							if(user_agent==""){
								httpPost.addHeader("User-Agent", this.defaultUa);
							}else{
								httpPost.addHeader("User-Agent", user_agent);
							}
							
							httpPost.addHeader("Accept", "text/html");
							httpPost.addHeader("Accept-Charset", "utf-8");
							httpPost.addHeader("Accept-Encoding", "gzip");
							if(headers.size()>0){
								for (Map.Entry<String, String> entry : headers.entrySet() ) {
									httpPost.addHeader(entry.getKey(), entry.getValue());
								}
							}
							
	
							
							// The body is produced only when the client writes the request, so
							// post_data is read at execute time.
							AbstractHttpEntity entity = new EntityTemplate(
									new ContentProducer() {
										public void writeTo(final OutputStream outstream)
												throws IOException {
											outstream.write(post_data.getBytes());
										}
									});
							
							httpPost.setEntity(entity);
				
							AddCookies(httpPost);
							
							response = httpClient.execute(httpPost);
							
							if(response != null){
								SaveCookies(response);
							}
							
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				
		return response;
	}
	
	/**
	 * Headers become a JSON object; a repeated header name keeps only its last value. A null
	 * response gives "".
	 */
	public String getSerializedHeader(HttpResponse response){
		String strResult = "";
		if(response != null){
			
			Header [] hs = response.getAllHeaders();
			
			JSONObject json = new JSONObject();
			
			for(int i = 0; i < hs.length; i++){
				Header h = hs[i];
				try {
					json.put(h.getName(), h.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			strResult = json.toString();
		}
		
		return strResult;
	}
	
	public int getStatus(HttpResponse response){
		// 600 is outside the normal HTTP range and marks a request that returned no response.
		int status = 600;
		
		if(response != null){
			status = response.getStatusLine().getStatusCode();
		}
		
		return status;
	}	
	
	public void setHeader(String key,String value){
		headers.put(key, value); 
	}
	public void setMethod(String m){
		method = m;
	}
	public void setTimeOut(int timeout){
		time_out = timeout;
	}
	public void setUserAgent(String ua){
		user_agent = ua;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
}
