/*
 * Proxies HLS playlists and media between a local player and remote servers, and answers through
 * the caller's RequestInformation. handleRequest picks a path from the resource type. For a
 * playlist, the body is downloaded whole, checked for the #EXTM3U header and rewritten by
 * modifyRemoteM3u8String, so that every variant, segment and key URI points back at urlPrefix with
 * the absolute remote URL Base64-encoded in a url parameter. Any other type, including
 * TYPE_UNKNOWN, is streamed straight through. Both paths replay the client's headers on each
 * outbound connection, follow 302 responses by hand, and answer failures with a 404.
 */
package com.belravex.agent.core;

import android.util.Base64;

import com.belravex.agent.http.HTTPResponse;
import com.belravex.log.AgentLog;
import com.belravex.player.info.SecurityInfo;
import com.belravex.player.m3u8.M3u8File;
import com.belravex.player.utils.AgentHttpUtil;
import com.belravex.player.utils.StringUtils;
import com.belravex.security.Security;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpStreamProxy {
	private static final String TAG = "HttpStreamProxy";
	
	/**
	 * The string "&url=" is appended directly to this prefix, so rewritten links only form a
	 * proper query string when the prefix already contains '?'.
	 */
	private String urlPrefix = null;
	
	public HttpStreamProxy(String sUrlPrefix) {
		this.urlPrefix  = sUrlPrefix;
	}

	/**
	 * The handlers answer IOExceptions themselves; any other exception is only printed here, and
	 * no response is posted for it.
	 */
	public void handleRequest(RequestInformation m3u8Request) {
		try {
			if(m3u8Request.getResouceType() == RequestInformation.ResouceType.TYPE_M3U8) {
				handleM3u8Request(m3u8Request);
			}else {
				handleTsRequest(m3u8Request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	/**
	 * User-Agent and Connection: close are set before the loop, so a client header with the same
	 * name replaces them. Entries with a null name are skipped, and httpHeader must not be null.
	 * The timeouts are 15 s to connect and 30 s to read.
	 */
	private void setConnectionProperty (HttpURLConnection urlConnection, Map<String, String> httpHeader) {
		urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.64 Safari/537.31");
		urlConnection.setRequestProperty("Connection", "close");
		for (Iterator<Map.Entry<String, String>> it = httpHeader.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String sName = entry.getKey();
			String sValue = entry.getValue();
			if (sName == null | sName == "")
				continue;

			urlConnection.setRequestProperty(sName, sValue);
		}
		
		urlConnection.setConnectTimeout(15 * 1000);
		urlConnection.setReadTimeout(30 * 1000);
		
		printConnectMap(urlConnection.getRequestProperties());
	}
	
	private void handleM3u8Request(RequestInformation m3u8Request) {
		String url= m3u8Request.getUrl();
		InputStream inputStream = null;
		if (m3u8Request.getUrl().startsWith("https")) {
			// This runs before openConnection because each new HttpsURLConnection takes the
			// default socket factory that is in place when it is created.
			trustAllHttps();
		}
		try {
			URL tmpUrl = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection)(tmpUrl.openConnection());
			// Redirects are followed manually so the client headers are applied again on every
			// hop. Only 302 keeps the loop going; any other 3xx code falls to the non-2xx branch
			// and produces a 404.
			urlConnection.setInstanceFollowRedirects(false);
			setConnectionProperty(urlConnection, m3u8Request.getHttpHeader());
			while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String RedirectUrl = urlConnection.getHeaderField("Location");
				AgentLog.i(TAG, "handleM3u8Request redirect to: " + RedirectUrl);
				tmpUrl = new URL(RedirectUrl);
				urlConnection.disconnect();
				urlConnection = (HttpURLConnection)tmpUrl.openConnection();
				urlConnection.setInstanceFollowRedirects(false);
				setConnectionProperty(urlConnection, m3u8Request.getHttpHeader());
			}
			int nRspCode = urlConnection.getResponseCode();
			
			printConnectMap(urlConnection.getHeaderFields());
			if ( nRspCode >= 200 && nRspCode <300) {
				inputStream = urlConnection.getInputStream();
				
				// Only the first read is inspected: its first 7 bytes are decoded and compared
				// with "#EXTM3U" to decide whether the body is a playlist.
				ByteArrayOutputStream inputinfo = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				int len = inputStream.read(buffer);
				if (len > 0) {
					inputinfo.write(buffer, 0, 7);
				}
				String slice = inputinfo.toString("UTF-8");
				
				HTTPResponse rsp;
				if(slice != null && slice.equals("#EXTM3U")) {
					AgentLog.i(TAG, "handleM3u8Request m3u8 file");
					boolean mark = inputStream.markSupported();
					if (mark ) {
						AgentLog.d(TAG, "mark/reset supported!");
						// The rest of the first buffer is appended after the 7 header bytes, and
						// the loop below drains the stream, so the whole body is rebuilt in memory
						// in order.
						inputinfo.write(buffer, 7, len-7);
					}else {
						AgentLog.d(TAG, "mark/reset not supported!");
						inputinfo.write(buffer, 7, len-7);
					}
					
					while ((count = inputStream.read(buffer)) > 0) {
						inputinfo.write(buffer, 0, count);
					}
					String strBody = inputinfo.toString("UTF-8");
					inputinfo.close();
					// Relative entries are resolved against the directory of the originally
					// requested URL, not against any redirect target.
					String remoteUrlDomain = GetDomainFromUrl(url);
					strBody = modifyRemoteM3u8String(strBody, urlPrefix, remoteUrlDomain);
					// The body is checked for the header again after rewriting. The reply reuses
					// the upstream Content-Type.
					if (strBody.startsWith("#EXTM3U")) {
						rsp = AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_OK, strBody, urlConnection.getContentType());
					}else {
						rsp = AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "Get M3u8 Error : IOException!");
					}
				}else {
					AgentLog.d(TAG, "response 404 when not m3u8 file");
					rsp = AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "Get M3u8 Error :not m3u8 file IOException!");
				}
				m3u8Request.post(rsp);
			}else {
				AgentLog.i(TAG, "handleM3u8Request response 404 when responseCode="+nRspCode);
				m3u8Request.post(AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "Get M3u8 Error : IOException!"));
			}
		}catch (IOException e) {
			e.printStackTrace();
			HTTPResponse rsp = AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "Get M3u8 Error : IOException!");
			m3u8Request.post(rsp);
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					AgentLog.d(TAG, "handleM3u8Request inputStream.close()");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Unlike the playlist path, this path does not buffer the body: the upstream input stream is
	 * handed to the response and posted with the second argument set to true.
	 */
	private void handleTsRequest(RequestInformation tsRequest) {
		String url = tsRequest.getUrl();
		HttpURLConnection urlConnection = null;
		if (tsRequest.getUrl().startsWith("https")) {
			trustAllHttps();
		}
		
		try {
			urlConnection = (HttpURLConnection)(new URL(url).openConnection());
			// HttpURLConnection does not follow redirects that switch between http and https
			// itself, so such a 302 still reaches the loop below.
			urlConnection.setInstanceFollowRedirects(true);
			setConnectionProperty(urlConnection, tsRequest.getHttpHeader());
			
			while (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String tmpUrl = urlConnection.getHeaderField("Location");
				AgentLog.i(TAG, "handleTsRequest redirect to " + tmpUrl);
				URL redirectUrl = new URL(tmpUrl);
				urlConnection.disconnect();
				urlConnection = (HttpURLConnection)redirectUrl.openConnection();
				setConnectionProperty(urlConnection, tsRequest.getHttpHeader());
			}
				
			int nRspCode = urlConnection.getResponseCode();
			printConnectMap(urlConnection.getHeaderFields());
			if (nRspCode >= 200 && nRspCode < 300) {
				InputStream inputStream = urlConnection.getInputStream();
				
				HTTPResponse rsp = new HTTPResponse();
				rsp.clearHeaders();
				// fillResponse copies the upstream details first; the status is then set
				// explicitly to the upstream 2xx code.
				AgentHttpUtil.fillResponse(rsp, urlConnection);
				rsp.setStatusCode(nRspCode);
				rsp.setContentInputStream(inputStream);
				// When the upstream response has no Content-Length, the reply is marked chunked so
				// the client can still find where the body ends.
				if (!urlConnection.getHeaderFields().containsKey("Content-Length")) {
					rsp.addHeader("Transfer-Encoding", "chunked");
				}
	
				tsRequest.post(rsp, true);
			}else {
				AgentLog.i(TAG, "handleTsRequest response 404 when responseCode="+nRspCode);
				tsRequest.post(AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "Get M3u8 Error : IOException!"));
			}
		}catch (IOException e) {
			e.printStackTrace();
			HTTPResponse rsp = AgentHttpUtil.EasyResponse(HttpURLConnection.HTTP_NOT_FOUND, "Get M3u8 Error : IOException!");
			tsRequest.post(rsp);
		}finally {
			// Because disconnect here closes the connection the body stream reads from, post must
			// finish sending the stream before it returns.
			if (urlConnection != null) {
				try {
					AgentLog.i(TAG, "handleTsRequest urlConnection.disconnect()");
					urlConnection.disconnect();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called on every HTTPS request. Each call builds a new TLS context whose trust manager
	 * forwards both checks to the platform's default X509TrustManager and advertises no accepted
	 * issuers. It then installs that context as the process-wide default factory, which affects
	 * every later HttpsURLConnection and not only this proxy's. If the default manager cannot be
	 * obtained, the method returns and the previous default stays in place.
	 */
	private void trustAllHttps() {
		// certificates are still verified against the platform's default trust store
		final X509TrustManager defaultTm;
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		TrustManager[] trustAllCerts = new TrustManager[1];  
		TrustManager tm = new X509TrustManager() {  
		@Override
		public X509Certificate[] getAcceptedIssuers() {  
		    return new X509Certificate[0];  
		}  

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { 
			AgentLog.d(TAG, "checkClientTrusted");
			defaultTm.checkClientTrusted(chain, authType);
		}  

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { 
			AgentLog.d(TAG, "checkServerTrusted");
			defaultTm.checkServerTrusted(chain, authType);
		} 
		};  
		trustAllCerts[0] = tm;  
		try {
			SSLContext sc = SSLContext.getInstance("TLS");  
			sc.init(null, trustAllCerts, new SecureRandom());  
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());  
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	/**
	 * Each entry is logged at verbose level as "key:v1, v2, ". The null key that HttpURLConnection
	 * uses for the status line prints only its values.
	 */
	private void printConnectMap(Map<String, List<String>> map) {
		if (map != null) {
			Iterator<Map.Entry<String, List<String>>> iter = map.entrySet().iterator();
			for (int size = 0; size < map.size(); size++) {
				Map.Entry<String, List<String>> entry = iter.next();
				String key = entry.getKey();
				String val = "";
				if (key != null)
					val += key + ":";
				List<String> values = entry.getValue();
				for (String value:values) {
					val += value + ", "; 
				}
				AgentLog.v(TAG, val);
			}
		}
	}

	/**
	 * Rewrites the playlist line by line into an M3u8File, whose toString gives the result. Tag
	 * lines are kept. The URI after #EXT-X-STREAM-INF becomes a curExt=m3u8 link, and both the URI
	 * after #EXTINF and the URI inside #EXT-X-KEY become curExt=ts links. Each link carries the
	 * absolute URL Base64-encoded (URL-safe, no wrap) in its url parameter.
	 */
	private String modifyRemoteM3u8String(
			String strBody,
			String urlPrefix,
			String RemoteUrlDomain) throws IOException {
		String retStr = "";
		String strLine = "";
		BufferedReader bufReader = null;
		StringReader strReader = null;
		M3u8File m3u8File = new M3u8File();
		double preDuration = 0.0;
		boolean isEndlistInM3u8 = false;
		// Only a finished playlist, one containing #EXT-X-ENDLIST, gets preDur and duration
		// parameters on its segment links, because only then is the full timeline known.
		if (strBody.contains("#EXT-X-ENDLIST")) {
			isEndlistInM3u8 = true;
		}
		
		strReader = new StringReader(strBody);
		bufReader = new BufferedReader(strReader);
		while (null != (strLine = bufReader.readLine())) {
			
			if (strLine.startsWith("#EXT-X-STREAM-INF")) {
				m3u8File.setType(M3u8File.M3u8Type.Index);
				m3u8File.addLine(strLine);
				
				strLine = bufReader.readLine();
				AgentLog.i(TAG, "modifyRemoteM3u8String EXT-X-STREAM-INF line: " + strLine);
				if (strLine == null || strLine.equals("") || strLine.startsWith("#")) {
					continue;
				}
				
				String strURL = toAbsUrl(strLine, RemoteUrlDomain);
				strLine = urlPrefix + "&url=" + new String (Base64.encode(strURL.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))
						+ "&curExt=m3u8";
				m3u8File.addLine(strLine);
			}else if (strLine.startsWith("#EXTINF:")) {
				m3u8File.setType(M3u8File.M3u8Type.Url);
				//这里添加EXTINF
				m3u8File.addLine(strLine);
				// The duration is the text after the first colon, so "#EXTINF:9.5," passes "9.5,"
				// to StringToDouble.
				String[] EXTINF = strLine.split(":");
				double duration = StringUtils.StringToDouble(EXTINF[1]);
				
				strLine= bufReader.readLine();
				if (strLine == null || strLine.equals("") || strLine.startsWith("#")) {
					continue;
				}
				
				AgentLog.i(TAG, "modifyRemoteM3u8String: EXTINF line = " + strLine);
				
				String strURL = toAbsUrl(strLine, RemoteUrlDomain);
				// When isMoguv() is true, the absolute URL goes through Security.GetUrl with
				// ALG_MOGUV_CDN, and that result is what gets encoded.
				if (SecurityInfo.isMoguv()) {
					strURL = Security.GetInstance().GetUrl(strURL, Security.ALG_MOGUV_CDN);
				}
				String hlsURL = new String(Base64.encode(strURL.getBytes(),Base64.URL_SAFE | Base64.NO_WRAP));
				if (isEndlistInM3u8) {
					strLine =urlPrefix + "&url=" + hlsURL + "&preDur=" + preDuration + "&duration=" + duration
							+ "&curExt=ts";
				}else {
					strLine =urlPrefix + "&url=" + hlsURL 
							+ "&curExt=ts";
				}
				// preDuration is the start time of the next segment. For example, with durations
				// 10.0 and 9.5, the first link gets preDur=0.0&duration=10.0 and the second gets
				// preDur=10.0&duration=9.5.
				preDuration += duration;
				m3u8File.addLine(strLine);
			}else if (strLine.indexOf("#EXT-X-ENDLIST") == -1){
				if (strLine.startsWith("#EXT-X-KEY")) {
					AgentLog.i(TAG, "modifyRemoteM3u8String: EXT-X-KEY origin " + strLine);
					// If several URI="..." matches appear, the last one wins, and its exact quoted
					// text is replaced. A key line with no URI passes through unchanged.
					Pattern p = Pattern.compile("URI=\"([^\"]*)\"");
					Matcher m = p.matcher(strLine);
					String strURI = "";
					while(m.find()){
						strURI = m.group(1);
					}
					if (!strURI.isEmpty()) {
						String absURI = toAbsUrl(strURI, RemoteUrlDomain);
						String agentURI = urlPrefix 
								+ "&url=" + new String (Base64.encode(absURI.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP))
								+ "&curExt=ts";
						AgentLog.i(TAG, "modifyRemoteM3u8String: strURI " + strURI + ", agentUri " + agentURI);
						strLine = strLine.replace("URI=\"" + strURI + "\"", "URI=\"" + agentURI + "\"");
						AgentLog.i(TAG, "modifyRemoteM3u8String: EXT-X-KEY modified " + strLine);
					}
					m3u8File.addLine(strLine);
				}else {
					m3u8File.addLine(strLine);
				}
			}else {
				// A line containing #EXT-X-ENDLIST marks the file as not live.
				m3u8File.setIsLive(false);
				m3u8File.addLine(strLine);
			}
		}
		retStr = m3u8File.toString();
		return retStr;
	}
	
	private static String toAbsUrl(String strUrl, String absUrlPrefix) {
		String strTmp = "";
		if (strUrl != null && !strUrl.equals("")) {
			strTmp = strUrl;
			
			if (strTmp.startsWith("http") == false) {
				if (strTmp.startsWith("/")) { // append domain
					strTmp = absUrlPrefix.substring(0,absUrlPrefix.indexOf("/",8)) + strTmp; 
				} else { // append path
					strTmp = absUrlPrefix + strTmp;
				}
			}
		}
		return strTmp;
	}
	private String GetDomainFromUrl(String strUrl) {
		String strTmp = "";
		if (strUrl != null && !strUrl.equals("")) {
			strTmp = strUrl;
			int index = -1;
			if (strTmp.startsWith("http")) {
				index = strTmp.indexOf("?");
			}else {
				index = strTmp.lastIndexOf("/");
			}
			
			if (index == -1) {
				strTmp = strTmp.substring(0, strTmp.lastIndexOf("/"));
			}else {
				strTmp = strTmp.substring(0, index);
				strTmp = strTmp.substring(0, strTmp.lastIndexOf("/"));
			}
			
			if (!strTmp.endsWith("/")) {
				strTmp = strTmp + "/";
			}
		}
		return strTmp;
	}
}
