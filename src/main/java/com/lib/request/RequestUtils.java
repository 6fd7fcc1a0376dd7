/*
 * Builds HttpTaskParams for GET, POST and HTTPS requests and runs each as a linked chain of event
 * tasks through the core event helper. The chain holds an HttpSyncTask first, then the caller's
 * tasks in order. doRequest signs a request when its path starts with /security/ or its params
 * carry auth_requests=true. Signing moves url query values into params, adds device, time and
 * account fields, and puts a signature of the sorted params into the headers. For GET and HTTPS,
 * the signed params go back onto the url. The type value, -1 unless given, is set on the
 * EventParams handed to the helper.
 */
package com.lib.request;

import android.net.Uri;
import android.text.TextUtils;

import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpSyncTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.util.DeviceInfo;
import com.lib.util.UrlBuilder;
import com.belravex.security.Security;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public abstract class RequestUtils {

	public static final String KEY_AUTH_REQUESTS = "auth_requests";
	public static final String KEY_ACCOUNT_INFO_WITH_LOGINED = "accountinfo_with_logined";

	public static void getRequest(String url,  EventParams.Feedback feedback, EventTask...eventTasks) {
		getRequest(url, feedback, -1, eventTasks);
	}

	public static void getRequest(String url,  EventParams.Feedback feedback, int type, EventTask...eventTasks) {
		getRequest(url, null, null, type, feedback, eventTasks);
	}

	public static void getRequest(String url,  Map<String, String> params, EventParams.Feedback feedback, EventTask...eventTasks) {
		getRequest(url, null, params,  -1, feedback, eventTasks);
	}
	
	/**
	 * headers and params may be null; handleTasks swaps each null for an empty map before the
	 * HttpSyncTask is built.
	 */
	public static void getRequest(String url, Map<String, String> headers, Map<String, String> params, int type, EventParams.Feedback feedback, EventTask...eventTasks) {
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.headers = headers;
		requestParams.params = params;
		requestParams.method = HttpTaskParams.HttpMethod.GET;
		doRequest(requestParams, type, feedback, eventTasks);
	}
	
	/**
	 * Sends json as the body with headers and params left null; handleTasks turns both into empty
	 * maps.
	 */
	public static void postRequest(String url, String json, EventParams.Feedback feedback, EventTask... eventTasks){
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.method = HttpTaskParams.HttpMethod.POST;
		requestParams.isJsonBody = true;
		requestParams.jsonBody = json;
		doRequest(requestParams, -1, feedback, eventTasks);
	}

	public static void postRequest(String url, Map<String,String> params, EventParams.Feedback feedback, int type, EventTask... eventTasks) {
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.method = HttpTaskParams.HttpMethod.POST;
		requestParams.isJsonBody = false;
		requestParams.params = params;
		doRequest(requestParams, type, feedback, eventTasks);
	}

	public static void postRequest(String url, Map<String,String> headers, Map<String,String> params, EventParams.Feedback feedback, int type, EventTask... eventTasks) {
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.method = HttpTaskParams.HttpMethod.POST;
		requestParams.isJsonBody = false;
		requestParams.params = params;
		requestParams.headers = headers;
		doRequest(requestParams, type, feedback, eventTasks);
	}

	public static void getHttpsRequest(String url, EventParams.Feedback feedback, EventTask...eventTasks) {
		getHttpsRequest(url, null, null, feedback, eventTasks);
	}
	
	public static void getHttpsRequest(String url, Map<String, String> headers, Map<String, String> params, EventParams.Feedback feedback, EventTask...eventTasks) {
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.headers = headers;
		requestParams.params = params;
		// HTTPS is a method value of its own; handleSecurityRequest treats it like GET and appends
		// the signed params to the url.
		requestParams.method = HttpTaskParams.HttpMethod.HTTPS;
		doRequest(requestParams, -1, feedback, eventTasks);
	}

	public static void postHttpsRequest(String url, Map<String,String> headers, Map<String,String> params, EventParams.Feedback feedback, EventTask...eventTasks) {
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.headers = headers;
		requestParams.params = params;
		requestParams.isJsonBody = false;
		// POSTHTTPS keeps the signed params in the map, since only GET and HTTPS get them appended
		// to the url.
		requestParams.method = HttpTaskParams.HttpMethod.POSTHTTPS;
		doRequest(requestParams, -1, feedback, eventTasks);
	}

	/**
	 * Skips HttpSyncTask and signing: an SscHttpsRequestTask fetches the url and feeds the
	 * response to nextTask, and the extra eventTasks follow it in the chain.
	 */
	public static void getSscHttps(String url, EventTask nextTask, EventParams.Feedback feedback, EventTask...eventTasks) {
		HttpTaskParams requestParams = new HttpTaskParams();
		requestParams.url = url;
		requestParams.method = HttpTaskParams.HttpMethod.GET;
		EventTask task = new SscHttpsRequestTask(requestParams,nextTask);
		ArrayList<EventTask> tmpTasks = new ArrayList<EventTask>();
		tmpTasks.add(task);
		for (EventTask eventTask : eventTasks) {
			tmpTasks.add(eventTask);
		}
		execute(tmpTasks,feedback);
	}

	/**
	 * Fills tmpTasks in chain order: the HttpSyncTask built from requestParams, then each given
	 * task. Null headers and params become empty maps first, so the HttpSyncTask receives non-null
	 * maps.
	 */
	protected static void handleTasks(ArrayList<EventTask> tmpTasks, HttpTaskParams requestParams, EventTask... eventTasks) {
		if (requestParams.headers == null){
			requestParams.headers = new HashMap<String, String>();
		}
		if (requestParams.params == null){
			requestParams.params = new HashMap<String, String>();
		}
		tmpTasks.add(new HttpSyncTask(requestParams));
		if (eventTasks != null){
			for (EventTask eventTask : eventTasks) {
				tmpTasks.add(eventTask);
			}
		}
	}

	/**
	 * Runs the tasks as one linked event with NORMAL priority, an empty string as its object and
	 * type -1.
	 */
	public static void execute(EventParams.Feedback feedback, EventTask...eventTasks) {
		EventParams params = new EventParams("", feedback, EventParams.Priority.NORMAL, eventTasks);
		params.setType(-1);
		executeLinkedEvent(params);
	}

	public static void execute(EventParams.Feedback feedback, int type, EventTask...eventTasks) {
		EventParams params = new EventParams("", feedback, EventParams.Priority.NORMAL, eventTasks);
		params.setType(type);
		executeLinkedEvent(params);
	}

	protected static void execute(ArrayList<EventTask> tmpTasks, EventParams.Feedback feedback) {
		EventParams params = new EventParams(tmpTasks, "", feedback, EventParams.Priority.NORMAL);
		params.setType(-1);
		executeLinkedEvent(params);
	}

	public static void execute(ArrayList<EventTask> tmpTasks, EventParams.Feedback feedback, int type) {
		EventParams params = new EventParams(tmpTasks, "", feedback, EventParams.Priority.NORMAL);
		params.setType(type);
		executeLinkedEvent(params);
	}

	/**
	 * This overload sets no type, so the EventParams keeps whatever type its constructor gives.
	 */
	public static void execute(Object obj, EventTask eventTask, EventParams.Feedback feedback) {
		ArrayList<EventTask> tasks = new ArrayList<EventTask>();
		tasks.add(eventTask);
		EventParams params = new EventParams(tasks, obj, feedback, EventParams.Priority.NORMAL);
		executeLinkedEvent(params);
	}

	public static void execute(Object obj, EventParams.Feedback feedback, int type, EventTask eventTask) {
		EventParams params = new EventParams(obj, feedback, EventParams.Priority.NORMAL , eventTask);
		params.setType(type);
		executeLinkedEvent(params);
	}

	public static void executeLinkedEvent(EventParams eventParams) {
		CoreInitializer.getEventHelper().executeLinkedEvent(eventParams);
	}

	/**
	 * Hands the params to the helper's executeLinkedWork rather than executeLinkedEvent.
	 */
	public static void executeLinkedWork(EventParams eventParams) {
		CoreInitializer.getEventHelper().executeLinkedWork(eventParams);
	}
	
	/**
	 * Signs requestParams whatever its path or params are, then runs the chain with type -1.
	 */
	public static void securityRequest(HttpTaskParams requestParams, EventParams.Feedback feedback, EventTask... eventTasks){
		handleSecurityRequest(requestParams);
		ArrayList<EventTask> tmpTasks = new ArrayList<EventTask>();
		handleTasks(tmpTasks, requestParams, eventTasks);
		execute(tmpTasks, feedback);
	}
	
	private static void doRequest(HttpTaskParams requestParams, int type, EventParams.Feedback feedback, EventTask...eventTasks) {
		// An empty url skips signing but still queues the request.
		if (TextUtils.isEmpty(requestParams.url)){
			// do nothing
		}else{
			Uri uri = Uri.parse(requestParams.url);
			// Either the path prefix or an exact auth_requests=true entry triggers signing. The
			// flag itself stays in params and so is covered by the signature.
			if (uri.getPath().startsWith("/security/") || paramsContains(requestParams.params, KEY_AUTH_REQUESTS, "true")){
				handleSecurityRequest(requestParams);
			}
		}
		ArrayList<EventTask> tmpTasks = new ArrayList<EventTask>();
		handleTasks(tmpTasks, requestParams, eventTasks);
		execute(tmpTasks, feedback, type);
	}
	
	/**
	 * Order matters here. Query values are moved into params before the fixed fields are added, so
	 * the signature covers them. The signature is then taken over the final params, before the
	 * caller's headers are merged.
	 */
	private static void handleSecurityRequest(HttpTaskParams requestParams) {
		Uri uri = Uri.parse(requestParams.url);
		if (requestParams.params == null){
			requestParams.params = new HashMap<String, String>();
		}
		// Query values overwrite params of the same name; for example, url /a?x=1 with params
		// {x=2} ends with x=1 in params.
		Set<String> queryNames = uri.getQueryParameterNames();
		if (queryNames != null && !queryNames.isEmpty()){
			for (String key : queryNames) {
				requestParams.params.put(key, uri.getQueryParameter(key));
			}
			// The url is rebuilt from scheme, authority (host, port, user info) and path, so a
			// fragment in the original url is dropped once query params are moved out.
			requestParams.url = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
		}
		requestParams.params = getSecurityRequestParams(requestParams.params);
		Map<String, String> paramsHolder = requestParams.headers;
		// The signature map becomes the new headers and the caller's headers are copied over it,
		// so a caller header named signature or uuid replaces the computed one.
		requestParams.headers = getSignature(requestParams.params);
		if (paramsHolder != null) {
			requestParams.headers.putAll(paramsHolder);
		}
		// For GET and HTTPS, the signed params are appended to the url and the map is emptied,
		// leaving them only in the url; POST kinds keep them in the map.
		if (requestParams.method == HttpTaskParams.HttpMethod.GET || requestParams.method == HttpTaskParams.HttpMethod.HTTPS){
			requestParams.url = UrlBuilder.appendQuery(requestParams.url, requestParams.params);
			requestParams.params.clear();
		}
	}

	/**
	 * Concatenates each key and its value in sorted key order with no separator, then signs that
	 * string with ALG_USER; for example, {b=2, a=1} gives "a1b2". The signature is URL-encoded,
	 * and a null from getSign becomes an empty signature. The uuid is added even when headParams
	 * is null.
	 */
	private static Map<String, String> getSignature(Map<String, String> headParams) {
		String signature = "";
		Map<String, String> result = new HashMap<String, String>();
		if (headParams != null){
			StringBuffer sb = new StringBuffer();
			TreeSet<String> sortedSet = new TreeSet<String>();
			Set<String> keys = headParams.keySet();
			for (String key : keys) {
				sortedSet.add(key);
			}
			for (String key : sortedSet) {
				sb.append(key).append(headParams.get(key));
			}
			String entireStr = sb.toString();
			signature = Security.GetInstance().getSign(entireStr,Security.ALG_USER);
			if(signature != null)
				signature = URLEncoder.encode(signature);
			else
				signature = "";
		}
		result.put("signature", signature);
		result.put("uuid", DeviceInfo.getUuid());
		return result;
	}

	/**
	 * "version" goes in first, so a caller value replaces it. The device, client, time, app and
	 * account fields are put after the caller's params and override any entries of the same name.
	 */
	private static Map<String, String> getSecurityRequestParams(Map<String, String> headParams) {
		Map<String, String> result = new HashMap<String, String>();
		// add necessary request params
		result.put("version", "1");
		// add customize request params
		if (headParams != null){
			result.putAll(headParams);
		}
		result.put("deviceId", DeviceInfo.getDeviceId());
		result.put("clientType", "tv");
		long time = Logger.getTimeProvider().getCurrentTime();
		result.put("timestamp", String.valueOf(time));
		result.put("appVersion", DeviceInfo.getAppVersion(DeviceInfo.getAppContext()));
		result.put("accountId", DeviceInfo.getAccountId());
		result.put("accessToken", DeviceInfo.getAccountToken());
		// When logged out without the flag, accountId and accessToken stay in the params with
		// whatever values DeviceInfo returns.
		if (!com.lib.account.AccountManager.getInstance().isLoggedIn()){
			// without a login, drop the account info when the caller asks for it only when logged in
			if (paramsContains(headParams, KEY_ACCOUNT_INFO_WITH_LOGINED, "true")){
				result.remove("accountId");
				result.remove("accessToken");
			}
		}
		return result;
	}

	/**
	 * A null map or an empty expected value gives false. The match is exact and case-sensitive, so
	 * "TRUE" does not count.
	 */
	protected static boolean paramsContains(Map<String, String> headParams, String key, String value) {
		if (headParams == null || TextUtils.isEmpty(value)) {
			return false;
		}
		return value.equals(headParams.get(key));
	}
}
