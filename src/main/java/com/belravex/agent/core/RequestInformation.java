/*
 * Turns one incoming proxy request into what HttpStreamProxy acts on: the remote URL, the headers
 * to replay, the byte range, duration hints and the resource type. It also forwards responses back
 * to the wrapped HTTPRequest. The url parameter is URL-decoded and then Base64-decoded (URL-safe,
 * no wrap), which undoes the encoding applied when playlists were rewritten.
 */
package com.belravex.agent.core;

import android.util.Base64;

import com.belravex.agent.http.HTTPHeader;
import com.belravex.agent.http.HTTPRequest;
import com.belravex.agent.http.HTTPResponse;
import com.belravex.log.AgentLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class RequestInformation {
	private static final String TAG = "RequestInformation";
	private String realUrl = "";
	private String id = "";
	/**
	 * Holds every client header except Host, followed by the sharedInfo entries. Because
	 * sharedInfo is added last, its entries overwrite client headers with the same exact name.
	 */
	private Map<String, String> httpHeaders =  new HashMap<String, String>();
	private ResouceType resouceType = ResouceType.TYPE_UNKNOWN;
	private long startPos = 0;
	private long lastPos = 0;
	private int m3u8Duration = 0;
	private int tsPreDuration = 0;
	
	public enum ResouceType {
		TYPE_UNKNOWN,
		TYPE_SINGLEFILE,
		TYPE_M3U8
	}
	

	private HTTPRequest mHTTPRequest;
	/**
	 * When req is null, nothing is parsed and mHTTPRequest stays null; a later post then fails and
	 * the error is only printed.
	 */
	public RequestInformation(HTTPRequest req, Map<String, String> sharedInfo) {
		if (req != null) {
			try {
				realUrl = req.getParameterValue("url");
				realUrl = URLDecoder.decode(realUrl, "UTF-8");
				realUrl = new String(Base64.decode(realUrl, Base64.URL_SAFE | Base64.NO_WRAP));
				// A bare '%' that is not followed by two hex digits is escaped to %25 first, so
				// URLDecoder accepts the id.
				setId(URLDecoder.decode(req.getParameterValue("id").replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8"));
				
			} catch (UnsupportedEncodingException e) {
				AgentLog.d(TAG, "UnsupportedEncodingException realUrl = " + realUrl);
				e.printStackTrace();
				realUrl = "";
			} catch (IllegalArgumentException e) {
				AgentLog.d(TAG, "IllegalArgumentException realUrl = " + realUrl);
				e.printStackTrace();
				realUrl = "";
			}
			AgentLog.i(TAG, "real url = " + realUrl);
			mHTTPRequest = req;
			for (int i =0; i < req.getNHeaders(); i++) {
				HTTPHeader header = req.getHeader(i);
				String name = header.getName();
				String value = header.getValue();
				if (name.equalsIgnoreCase("Host")) 
					continue;
				httpHeaders.put(name, value);
			}
			
			if (sharedInfo != null)
				httpHeaders.putAll(sharedInfo);
			
			// Without a Range header, startPos is -1 and lastPos keeps 0.
			if (req.hasHeader("Range")) {
				startPos = req.getContentRangeFirstPosition();
				lastPos = req.getContentRangeLastPosition();
			}else {
				startPos = -1;
			}
			
			m3u8Duration = getDuration(req);
			tsPreDuration = getPreDuration(req);
		
			String sCurExt = req.getParameterValue("curExt");
			// With no curExt, the type is guessed from the URL. Local paths ending in .m3u8, or
			// exactly /adM3u8UseMemory, count as playlists, as do http URLs ending in .m3u8. Other
			// local or http URLs are single files, and anything else stays TYPE_UNKNOWN.
			if(sCurExt.equalsIgnoreCase("")) {
				if (realUrl.startsWith("/")) {
					if (realUrl.endsWith(".m3u8") || realUrl.equals("/adM3u8UseMemory")) {
						setResouceType(ResouceType.TYPE_M3U8);
					}else {
						setResouceType(ResouceType.TYPE_SINGLEFILE);
					}
				}else if(realUrl.startsWith("http")){
					if (realUrl.endsWith(".m3u8")) {
						setResouceType(ResouceType.TYPE_M3U8);
					}else {
						setResouceType(ResouceType.TYPE_SINGLEFILE);
					}
				}
			}else {
				
				// Rewritten playlist links always carry curExt: "m3u8" means a playlist, and any
				// other value, including "ts" for key URIs, means a single file.
				if (sCurExt.equalsIgnoreCase("m3u8")) {
					setResouceType(ResouceType.TYPE_M3U8);
				}else {
					setResouceType(ResouceType.TYPE_SINGLEFILE);
				}
			}
			
		}
	}
	
	/**
	 * The value is parsed as a double and truncated, so "9.5" gives 9. A missing or unparsable
	 * value gives 0, and getPreDuration handles preDur the same way.
	 */
	private static int getDuration(HTTPRequest req) {
		int nDuration = 0;
		String tsDuration =  req.getParameterValue("duration");
		if (tsDuration.length() > 0) {
			try {
				nDuration = (int)Double.parseDouble(tsDuration);
			}catch (NumberFormatException  e) {
			}
		}
		
		return nDuration;
	}
	
	private static int getPreDuration(HTTPRequest req) {
		int nDuration = 0;
		String tsDuration =  req.getParameterValue("preDur");
		if (tsDuration.length() > 0) {
			try {
				nDuration = (int)Double.parseDouble(tsDuration);
			}catch (NumberFormatException  e) {
			}
		}
		
		return nDuration;
	}
	
	public String getUrl() {
		return realUrl;
	}
	public Map<String, String> getHttpHeader() {
		return httpHeaders;
	}
	public void addHttpHeader(String name, String value) {
		httpHeaders.put(name, value);
	}
	
	public long getStartPos() {
		return startPos;
	}
	
	public long getLastPos() {
		return lastPos;
	}
	
	public int getDuration() {
		return m3u8Duration;
	}
	
	public int getPreduration() {
		return tsPreDuration;
	}
	public void post(HTTPResponse rsp) {
		try {
			mHTTPRequest.post(rsp);
		}catch (Exception  e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * bLogRsp is passed through unchanged; the streaming path sets it to true. As with the
	 * single-argument post, failures are only printed.
	 */
	public void post(HTTPResponse rsp, boolean bLogRsp) {
		try {
			mHTTPRequest.post(rsp, bLogRsp);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public ResouceType getResouceType () {
		return resouceType;
	}
	
	public void setResouceType (ResouceType resouceType) {
		this.resouceType = resouceType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
