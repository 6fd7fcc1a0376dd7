/*
 * Runs one HTTP request as a synchronous task whose host is resolved through a domain key.
 * inputs() must come before doTask(), since it stores the HttpTaskParams and builds the
 * DomainNetHandler over them. doTask() turns the URL into a RequestInfo and gives it, with that
 * handler and the DomainGetter from setDomainGetter, to a DomainClient. The client's listener
 * fills the result field that outputs() returns.
 */
package com.domain.link;

import com.dradavex.client.DomainClient;
import com.dradavex.client.DomainGetter;
import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.lib.service.Logger;
import com.lib.net.NetCode;
import com.lib.trans.event.http.HttpSyncTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;

public class DomainHttpLinkTask extends HttpSyncTask{
	
	private static final String TAG = "DomainHttpLinkTask";
	private INetHandler netHandler = null;
	private RequestInfo requestInfo=null;
	private HttpTaskParams params;
	private HttpTaskResult result = null;
	private DomainGetter domainGetter;
	
	public void setDomainGetter(DomainGetter getter){
		this.domainGetter = getter;
	}
	
	@Override
	public <Params> void inputs(Params params) {
		// The cast is unchecked, so any other params type throws ClassCastException here.
		this.params = (HttpTaskParams)params;
		createNetHandler();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TResult> TResult outputs() {
		return (TResult)result;
	}

	@Override
	public boolean doTask() {
		Logger.getLogger().log(TAG, "DomainHttpTask  dotask");
		requestInfo = new RequestInfo();
		requestInfo.setVisibleDomain(false);
		// url格式: scheme[域名key]资源路径
		if(this.params.url.indexOf("[")>=0 && this.params.url.lastIndexOf("]")>=0){
			String extraDomainKey = this.params.url.substring(this.params.url.indexOf("[")+1, this.params.url.lastIndexOf("]"));
			requestInfo.setScheme(this.params.url.substring(0, this.params.url.lastIndexOf("[")));
			this.params.url = this.params.url.substring(this.params.url.lastIndexOf("]")+1, this.params.url.length());
			requestInfo.setResource(this.params.url);
			requestInfo.setDomainKey(extraDomainKey);
		}else{
			requestInfo.parseVisiableUrl(this.params.url);
		}
		DomainClient client = new DomainClient(domainGetter,netHandler,new RequestListener() {
			
			@Override
			public void onFinish(ResultInfo resultInfo) {
				// A null ResultInfo leaves result unset, so outputs() returns null.
				if(null != resultInfo){
					result = new HttpTaskResult();
					Object oo = resultInfo.getData();
					int code = resultInfo.getStateCode();
					result.setMessage(null == oo ? null : String.valueOf(oo) );
					// Only state 200 maps to success; any other state, such as 0 or -200, becomes
					// HTTP_ERROR.
					if(code == 200){
						result.setCode(NetCode.HTTP_SUCCESS.getCode());
					}else{
						result.setCode(NetCode.HTTP_ERROR.getCode());
					}
				}
			}
		});
		client.request(requestInfo);
		
		// Always reports true; failure shows only in result's code.
		return true;
	}
	
	private void createNetHandler(){
		netHandler = new DomainNetHandler(params);
	}
}
