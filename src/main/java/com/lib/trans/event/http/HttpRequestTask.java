package com.lib.trans.event.http;

import com.lib.net.HttpTransport;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.net.RequestConfig;
import com.lib.net.TransportFactory;

/**
 * HTTP请求处理任务类
 *
 */
public class HttpRequestTask extends BaseHttpTask {


    @Override
    public Object doTask(Object object) {
        // The argument must be an HttpTaskParams, or the cast throws ClassCastException.
        return performRequest((HttpTaskParams) object);
    }
    /**
     * Builds a fresh transport for every call, so user agent and timeout apply to this request
     * only.
     */
    public HttpTaskResult performRequest(HttpTaskParams params) {

        NetOptions options = new NetOptions();

        options.setUrl(params.url);
        options.setCacheEnabled(params.cacheable);
        // The request body travels as the options tag.
        options.setTag(params.body);
        // The transport sends the options' params as request headers and posts their headers map
        // as form fields, so the request headers go in as params and the request params as headers.
        options.setHeaders(params.params);
        options.setParams(params.headers);

        HttpTaskResult result = new HttpTaskResult();
        NetResponse response = null;
        RequestConfig config = new RequestConfig();

        // User agent and timeout go on the config payload, not on the options, because they shape
        // the transport that the factory builds.
        config.getPayload().setUserAgent(params.userAgent);
        config.getPayload().setTimeout(params.timeout);
        config.getPayload().setPath(params.savePath);

        HttpTransport transport = TransportFactory.create(config);
        // Each method constant picks one transport call; the result is read from whatever response
        // that call returns.
        // A download request saves the body to its save path, whatever its method.
        HttpTaskParams.HttpMethod method = params.requestType == HttpTaskParams.RequestType.DOWNLOAD
                ? HttpTaskParams.HttpMethod.DOWNLOAD : params.method;
        switch (method) {
            case GET:

                response = transport.get(options);

                break;

            case POST:
            case UPLOAD:

                response = transport.post(options);

                break;
            case HTTPS:

                response = transport.httpsGet(options);

                break;
            case POSTHTTPS:

                response = transport.httpsPost(options);

                break;
            case DOWNLOAD:

                response = transport.download(options);
                break;
        }

        // The response is read as soon as the chosen transport call returns.
        result.setFromResponse(response);
        return result;
    }
}
