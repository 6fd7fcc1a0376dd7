/*
 * Carries out the network call for a resolved RequestInfo and writes the outcome into a
 * ResultInfo. handle() builds NetOptions from the URL, the HttpTaskParams and the request's head
 * params, and creates a transport carrying the user agent. It sends through the transport method
 * that params.method selects and returns the state code it writes: 200 on success, -200 when the
 * failure message mentions UnknownHostException, otherwise 0.
 */
package com.domain.link;

import android.text.TextUtils;

import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.ResultInfo;
import com.lib.service.Logger;
import com.lib.net.HttpApi;
import com.lib.net.HttpTransport;
import com.lib.net.NetCode;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.net.RequestConfig;
import com.lib.net.TransportFactory;
import com.lib.trans.event.http.HttpTaskParams;

public class DomainNetHandler implements INetHandler {

	protected HttpTaskParams params;
    /**
     * Progress listener used only for DOWNLOAD requests.
     */
    protected HttpApi.ProgressListener config;
	
	public DomainNetHandler(HttpTaskParams params){
		this.params = params;
	}
	
	public DomainNetHandler(HttpTaskParams params, HttpApi.ProgressListener config){
        this.params = params;
        this.config = config;
    }
	
	@Override
	public int handle(RequestInfo requestInfo, ResultInfo resultInfo) {
		String url = "";
		if(requestInfo.isVisibleDomain()){
			url = requestInfo.getRequestUrl();
		}else{
			// A hidden-domain request with an empty extra domain is not sent; it ends with state 0
			// and no data set.
			if(TextUtils.isEmpty(requestInfo.getExtraDomain())){
				resultInfo.setStateCode(0);
				return 0;
			}
			url = requestInfo.getRequestUrl();
		}
		Logger.getLogger().log("DomainUrl","url = " +url);
		NetOptions recepter = new NetOptions();
		recepter.setUrl(url);
		
		fillRequestParams(recepter,requestInfo);
		
		RequestConfig config = new RequestConfig();
		config.getPayload().setUserAgent(params.userAgent);
		
		HttpTransport transport = TransportFactory.create(config);
		
		NetResponse  response = sendRequest(recepter,transport);
		if(null == response){
			resultInfo.setData(null);
			resultInfo.setStateCode(0);//服务器返回码
			return 0;
		}else{
			// The transport's HTTP status is stored apart from the state code, whatever the
			// outcome.
			resultInfo.setHttpCode(response.getStatus());
			Logger.getLogger().log("DomainUrl", "resultInfo.httpcode : " + resultInfo.getHttpCode());
			//判断一下网络返回的是否正常
			if(response.getCode() == NetCode.HTTP_SUCCESS){
				resultInfo.setData(response.getMessage());
				resultInfo.setStateCode(200);//服务器返回码
				return resultInfo.getStateCode();
			}else {
				if(!TextUtils.isEmpty(response.getMessage()) && response.getMessage().contains("UnknownHostException")){
					resultInfo.setData(null);
					resultInfo.setStateCode(-200);//网络连接失败
					return resultInfo.getStateCode();
				}else{
					resultInfo.setData(null);
					resultInfo.setStateCode(0);//服务器返回码
					return 0;
				}
			}
		}
	}
	
	/**
	 * Headers, cache flag, params map and body (as the tag) come from params first. The
	 * RequestInfo head params are then put into that same map, replacing equal keys, or become the
	 * map when params supplied none.
	 */
	protected void fillRequestParams(NetOptions recepter,RequestInfo requestInfo){
		if(null != params){
			recepter.setHeaders(params.headers);
			recepter.setCacheEnabled(params.cacheable);
			recepter.setTag(params.body);
			recepter.setParams(params.params);
		}else{
			// do nothing.
		}
		if(null != requestInfo && null != requestInfo.getHeadParams()){
			if(null != recepter.getParams()){
				recepter.getParams().putAll(requestInfo.getHeadParams());
			}else{
				recepter.setParams(requestInfo.getHeadParams());
			}
		}
	}
	
	protected NetResponse sendRequest(NetOptions recepter,HttpTransport transport){
		
		// With no params nothing is sent, and handle() reports the null response as state 0.
		if(null != params){
			return dispatchByMode(recepter,transport);
		}else{
			return null;
		}
	}
	
	protected NetResponse dispatchByMode(NetOptions recepter,HttpTransport transport){
		NetResponse response = null;
		switch(params.method){
		case GET:
            response = transport.get(recepter);
			break;
		case POST:
            response = transport.post(recepter);
			break;
		case POSTHTTPS:
            response = transport.httpsPost(recepter);
			break;
		case HTTPS:
            response = transport.httpsGet(recepter);
			break;
		case DOWNLOAD:
            response = config == null ? transport.download(recepter) : transport.download(recepter,config);
			break;
		// Any method not listed leaves response null, which handle() also reports as state 0.
		default:
            break;
        }
		return response;
	}
}
