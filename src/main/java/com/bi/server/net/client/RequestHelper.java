package com.bi.server.net.client;

import com.lib.net.NetOptions;
import com.lib.net.NetResponse;
import com.lib.net.RequestConfig;
import com.lib.net.TransportFactory;

/**
 * This is used to help to create the instance to handle the network request.
 */
public class RequestHelper {

    /**
     * Request the network library to send request to server
     * 
     * @param options the request options
     * @return the response of the server
     */
    public static NetResponse request(NetOptions options){
        // A new config and transport are built on every call, so no connection state is shared
        // between requests.
        RequestConfig config = new RequestConfig();
        return TransportFactory.create(config).execute(options);
    }
}
