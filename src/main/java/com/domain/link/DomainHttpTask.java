/*
 * Performs a request whose host is resolved through a domain key and returns its outcome as an
 * HttpTaskResult. performRequest stores the params and builds a DomainNetHandler that also carries
 * the optional progress listener. It then converts the URL into a RequestInfo and passes it to a
 * DomainClient with that handler and the DomainGetter from setDomainGetter; doTask() just forwards
 * to it.
 */
package com.domain.link;

import com.dradavex.client.DomainClient;
import com.dradavex.client.DomainGetter;
import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.lib.service.Logger;
import com.lib.net.HttpApi;
import com.lib.net.NetCode;
import com.lib.trans.event.http.HttpRequestTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;

public class DomainHttpTask extends HttpRequestTask {
	
	private static final String TAG = "DomainHttpTask";
	protected INetHandler netHandler = null;
	private RequestInfo requestInfo=null;
	private HttpTaskParams params;
	private HttpTaskResult result = null;
	private DomainGetter domainGetter;
	/**
	 * Handed to DomainNetHandler, which uses it only for DOWNLOAD requests.
	 */
	protected HttpApi.ProgressListener progressListener;
	
	public void setDomainGetter(DomainGetter getter){
		this.domainGetter = getter;
	}
	
	
	public DomainHttpTask() {
		super();
	}
	
	public DomainHttpTask(HttpApi.ProgressListener config){
		super();
		this.progressListener = config;
	}
	
	@Override
	public Object doTask(Object obj) {
		return performRequest((HttpTaskParams) obj);
	}

	@Override
	public HttpTaskResult performRequest(final HttpTaskParams params) {
		Logger.getLogger().log(TAG, "DomainHttpTask  dotask");
		this.params = params;
		createNetHandler();
		requestInfo = new RequestInfo();
		requestInfo.setVisibleDomain(false);
		// url格式: scheme[域名key]资源路径
		if(this.params.url.indexOf("[")>=0 && this.params.url.lastIndexOf("]")>=0){
			String extraDomainKey = this.params.url.substring(this.params.url.indexOf("[")+1, this.params.url.lastIndexOf("]"));
			requestInfo.setScheme(this.params.url.substring(0, this.params.url.lastIndexOf("[")));
			// The bracket parsing matches DomainHttpLinkTask's, so the caller's params.url is left
			// holding only the resource path.
			this.params.url = this.params.url.substring(this.params.url.lastIndexOf("]")+1, this.params.url.length());
			requestInfo.setResource(this.params.url);
			requestInfo.setDomainKey(extraDomainKey);
		}else{
			requestInfo.parseVisiableUrl(this.params.url);
		}
		DomainClient client = new DomainClient(domainGetter,netHandler,new RequestListener() {
			
			@Override
			public void onFinish(ResultInfo resultInfo) {
				if(null != resultInfo){
					result = new HttpTaskResult();
					Object oo = resultInfo.getData();
					int code = resultInfo.getStateCode();
					result.setMessage(null == oo ? null : String.valueOf(oo) );
					if(code == 200){
						result.setCode(NetCode.HTTP_SUCCESS.getCode());
					}else{
						result.setCode(NetCode.HTTP_ERROR.getCode());
					}
				}
			}
		});
		client.request(requestInfo);
		
		// Read as soon as request() returns, so it holds only what onFinish set by then: null if
		// no ResultInfo came, or the value left by an earlier call on this instance.
		return result;
	}
	
	/**
	 * Runs after params is stored; subclasses can override it to install another INetHandler.
	 */
	protected void createNetHandler(){
		netHandler = new DomainNetHandler(params,progressListener);
	}
}
