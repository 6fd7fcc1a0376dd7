/*
 * Fetches a url over a client-certificate HTTPS connection through DomainClient and can hand the
 * response to a follow-up task. doTask builds a RequestInfo from the url and starts the client,
 * passing this object as its INetHandler. handle picks a certificate set by host, opens the CA and
 * PKCS files from the app assets and performs the request. The listener's onFinish then turns the
 * ResultInfo into httpResult and, on success, runs nextTask inline. outputs reads the fields
 * onFinish sets, so it has data only after onFinish has run.
 */
package com.lib.request;

import android.net.Uri;
import android.text.TextUtils;

import com.dradavex.client.DomainClient;
import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.helios.middleware.sschttps.SSCHttpsResponse;
import com.helios.middleware.sschttps.SSCHttpsURLConnection;
import com.helios.middleware.sschttps.SSCUtils;
import com.lib.service.Logger;
import com.lib.net.NetCode;
import com.lib.trans.event.http.EventResult;
import com.lib.trans.event.http.EventTask;
import com.lib.trans.event.http.HttpTaskParams;
import com.lib.trans.event.http.HttpTaskResult;
import com.lib.util.DeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class SscHttpsRequestTask extends EventTask implements INetHandler{
    private static final String DEFAULT_APP_KEY = "YOUR_DEFAULT_APP_KEY";
    private static final String DEFAULT_CA_CERT_PATH = "https/default_cacert.pem";
    private static final String DEFAULT_PKCS_PATH = "https/default_pkcs.p12";
    private static final String PARTNER_APP_KEY = "YOUR_PARTNER_APP_KEY";
    private static final String PARTNER_CA_CERT_PATH = "https/partner_cacert.pem";
    private static final String PARTNER_PKCS_PATH = "https/partner_pkcs.p12";
	private static final String TAG = "SscHttpsRequestTask";
	/**
	 * selectCertificates resets these on every handle call, so they hold the choice for the latest
	 * url.
	 */
	private String appKey = "";
	private String caCertPath = "";
	private String pkcsPath = "";

    /**
     * Opened and closed within a single handle call.
     */
    private InputStream caCertStream = null;
    private InputStream pkcsStream = null;

    private HttpTaskParams request;
    private HttpTaskResult httpResult;
    private EventResult<?> result;
    /**
     * May be null, in which case outputs returns the raw HttpTaskResult rather than parsed data.
     */
    private EventTask nextTask;


    public SscHttpsRequestTask(HttpTaskParams request, EventTask nextTask){
        this.request = request;
        this.nextTask = nextTask;
    }

    /**
     * Ignores its input; the request comes only from the constructor.
     */
    @Override
    public <Params> void inputs(Params params) {

    }

    @Override
    public <TResult> TResult outputs() {
    	if (result == null) {
    		Logger.getLogger().warn(TAG, "result is null");
    	}
        // With no nextTask the raw HttpTaskResult is returned; otherwise result must be set, and a
        // null result yields null here after the warning.
        return nextTask == null ? (TResult) httpResult
                : result != null && result.code == HttpURLConnection.HTTP_OK ? (TResult) result.data : null;
    }

    @Override
    public boolean doTask() {
        RequestInfo info = new RequestInfo();
        String url = request.url;
        if (url.indexOf("[") >= 0 && url.lastIndexOf("]") >= 0) {
            // 配置的特殊域名
            String extraDomain = url.substring(url.indexOf("[") + 1,url.lastIndexOf("]"));
            info.setScheme(url.substring(0, url.lastIndexOf("[")));
            info.setResource(url.substring(url.lastIndexOf("]") + 1, url.length()));
            info.setDomainKey(extraDomain);
        } else {
            info.parseVisiableUrl(url);
        }
        DomainClient client = new DomainClient((INetHandler) this,new RequestListener() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
        		// State code 200 maps to NetCode.HTTP_SUCCESS's code and anything else to
        		// HTTP_ERROR's. The check below compares that mapped code with 200, so the chain
        		// goes on only when HTTP_SUCCESS's code is 200.
        		httpResult = new HttpTaskResult();
        		Object postMsg = resultInfo.getData();
        		int code = resultInfo.getStateCode();
        		httpResult.setMessage(postMsg == null ? null : String.valueOf(postMsg));
        		httpResult.setCode(code == HttpURLConnection.HTTP_OK ? NetCode.HTTP_SUCCESS.getCode() : NetCode.HTTP_ERROR.getCode());
        		result = new EventResult();
        		if (httpResult.getCode() != HttpURLConnection.HTTP_OK) {
        			result.code = httpResult.getCode();
        			result.msg = httpResult.getMessage();
        		} else if (nextTask != null) {
        			nextTask.inputs(httpResult);
        			nextTask.doTask();
        			result = nextTask.outputs();
        		}
            }
        });
        client.request(info);
        // Returns true whether or not the request succeeded; the outcome shows only in httpResult
        // and result.
        return true;
    }
    
	@Override
	public int handle(RequestInfo info, ResultInfo resultInfo) {
		int resultCode = 0;
		if(info == null || resultInfo == null) {
			if (resultInfo != null) {
				resultInfo.setStateCode(resultCode);
			}
			return resultCode;
		}

        // A domain that is not visible can be resolved only through an extra domain; without one,
        // stop with 0.
        if (!info.isVisibleDomain() && TextUtils.isEmpty(info.getExtraDomain())) {
            resultInfo.setStateCode(resultCode);
			return resultCode;
        }

		Logger.getLogger().debug(TAG, "Request url is: " + info.getRequestUrl());
		if (TextUtils.isEmpty(info.getRequestUrl())) {
			resultInfo.setStateCode(resultCode);
			return resultCode;
		}

		// Must come before opening the assets, because it sets the paths and the appKey read
		// below.
		selectCertificates(info.getRequestUrl());
		
		try {
			caCertStream = DeviceInfo.getAppContext().getAssets().open(caCertPath);
			pkcsStream = DeviceInfo.getAppContext().getAssets().open(pkcsPath);


	        SSCHttpsURLConnection conn = new SSCHttpsURLConnection();
	        // Any method other than GET, including HTTPS or POSTHTTPS, is sent as POST.
	        conn.setRequestMethod(request.method == HttpTaskParams.HttpMethod.GET ? SSCUtils.METHOD.GET : SSCUtils.METHOD.POST);
	        Map<String, String> headParams = info.getHeadParams();
	        if (headParams != null) {
				for (Map.Entry<String, String> entry : headParams.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
	        }
	        SSCHttpsResponse response = conn.request(caCertStream, pkcsStream, info.getRequestUrl(), appKey);
			int statusCode = response.getStatusCode();
			// The raw HTTP status is kept as httpCode even on failure, while the state code stays
			// 0 unless the status is 200.
			resultInfo.setHttpCode(statusCode);
			if(HttpURLConnection.HTTP_OK == statusCode){
				resultInfo.setData(response.getResult());
				resultCode = 200;
			}
		} catch(IOException e) {
			Logger.getLogger().debug("SscHttpsRequestTask", "ssc http download request IOException| STATE_ERROR: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Logger.getLogger().debug("SscHttpsRequestTask", "ssc http download request Exception| STATE_ERROR: " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, including after an exception; a failure while
			// closing is ignored.
			try {
				if (caCertStream != null) {
					caCertStream.close();
				}
				if (pkcsStream != null) {
					pkcsStream.close();
				}
			} catch (Exception e) {

			}
		}

		resultInfo.setStateCode(resultCode);
		Logger.getLogger().debug("SscHttpsRequestTask", "SscHttpsRequestTask resultCode : " + resultCode);
		return resultCode;
	}

	/**
	 * Defaults are set first, so an empty url or a missing host falls back to them. A host
	 * containing the substring "partner" anywhere switches all three values to the partner set.
	 */
	private void selectCertificates(String url) {
		// 默认线上证书
		appKey = DEFAULT_APP_KEY;
		caCertPath = DEFAULT_CA_CERT_PATH;
		pkcsPath = DEFAULT_PKCS_PATH;

		if (TextUtils.isEmpty(url)) {
			return;
		}
		Uri uri = Uri.parse(url);
		if(uri == null) {
			return;
		}
		// 域名中包含合作方标识的使用合作方证书
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return;
		}
		if(host.contains("partner")) {
			appKey = PARTNER_APP_KEY;
			caCertPath = PARTNER_CA_CERT_PATH;
			pkcsPath = PARTNER_PKCS_PATH;
		}
	}
}
