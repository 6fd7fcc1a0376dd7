/*
 * Called on the requesting thread, up to twice per request.
 */
package com.dradavex.client.net;

/**
 * Performs the network call of a request whose domain DomainClient has resolved. Fills resultInfo
 * and returns its state code: 200 success, -200 the domain could not be reached, 0 other failure.
 */
public interface INetHandler {
    /**
     * DomainClient never copies the returned code into resultInfo, so the handler must set the
     * state itself for listeners to read it.
     */
    int handle(RequestInfo requestInfo, ResultInfo resultInfo);
}
