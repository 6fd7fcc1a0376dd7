/*
 * Holds the live status code that LiveStatusObserver reads on each poll.
 */
package com.hm.playsdk.info.impl.webcast;

public class LiveStatusResponse {
    public int status;
    public String message = "";
    public String extra = "";
}
