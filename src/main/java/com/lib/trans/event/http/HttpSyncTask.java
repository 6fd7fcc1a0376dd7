package com.lib.trans.event.http;

import com.lib.net.HttpTransport;
import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.net.RequestConfig;
import com.lib.net.TransportFactory;

/**
 * Event-chain version of HttpRequestTask: the input is stored by inputs(), the request runs in
 * doTask(), and the result is read back through outputs().
 */
public class HttpSyncTask extends EventTask {

    private HttpTaskParams params;
    private HttpTaskResult result;

    public HttpSyncTask() {
    }

    /** A chain's first step: the params are given here, and a non-params chain input is ignored. */
    public HttpSyncTask(HttpTaskParams params) {
        this.params = params;
    }

    @Override
    public <Params> void inputs(Params input) {
        // Must run before doTask() unless the params came with the constructor.
        if (input instanceof HttpTaskParams) {
            params = (HttpTaskParams) input;
        }
    }

    @Override
    public <TResult> TResult outputs() {
        // Returns null until doTask() has run; the caller picks the type, and a wrong choice fails
        // at the caller's assignment.
        return (TResult)result;
    }

    /**
     * Sends the request the same way as HttpRequestTask.performRequest and keeps the result for
     * outputs().
     */
    @Override
    public boolean doTask() {
        NetOptions options = new NetOptions();

        options.setUrl(params.url);
        options.setCacheEnabled(params.cacheable);
        options.setTag(params.body);
        if (params.isJsonBody || params.postJson) {
            // The sender posts the tag as a JSON body when the cache flag is on.
            options.setCacheEnabled(true);
            options.setTag(params.isJsonBody ? params.jsonBody : params.body);
        }
        // The transport sends the options' params as request headers and posts their headers map
        // as form fields, so the request headers go in as params and the request params as headers.
        options.setHeaders(params.params);
        options.setParams(params.headers);

        // A new result object on every run, so outputs() never returns data from an earlier
        // request.
        result = new HttpTaskResult();
        NetResponse response = null;
        RequestConfig config = new RequestConfig();

        config.getPayload().setUserAgent(params.userAgent);
        config.getPayload().setTimeout(params.timeout);
        config.getPayload().setPath(params.savePath);

        HttpTransport transport = TransportFactory.create(config);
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

        result.setFromResponse(response);
        // Returns true whenever no exception is thrown; the HTTP status is in the result code, not
        // in this value.
        return true;
    }
}
