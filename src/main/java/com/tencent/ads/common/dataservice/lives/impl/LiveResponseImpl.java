package com.tencent.ads.common.dataservice.lives.impl;

import com.tencent.ads.common.dataservice.http.impl.BasicHttpResponse;
import com.tencent.ads.common.dataservice.lives.LiveResponse;
import com.tencent.ads.data.VideoInfo;
import com.tencent.ads.view.ErrorCode;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Holds the raw response bytes next to the parsed VideoInfo so they can be saved to cache after a
 * success.
 */
public class LiveResponseImpl extends BasicHttpResponse implements LiveResponse {

    private byte[] data;

    @Override
    public Object result() {
        // result() and error() narrow the base values to the live types, returning null for any
        // other type.
        return getResponseData();
    }

    @Override
    public Object error() {
        return getErrorCode();
    }

    public LiveResponseImpl(int resultCode, byte[] bytes, VideoInfo videoInfo, 
            List<NameValuePair> headers, Object error) {
        super(resultCode, videoInfo, headers, error);
        this.data = bytes;
    }

    @Override
    public VideoInfo getResponseData() {
        Object data = super.result();
        // A non-VideoInfo result, including null, yields null rather than a ClassCastException.
        if (data instanceof VideoInfo) {
            return (VideoInfo) data;
        }
        return null;
    }

    @Override
    public ErrorCode getErrorCode() {
        Object error = super.error();
        if (error instanceof ErrorCode) {
            return (ErrorCode) error;
        }
        return null;
    }

    @Override
    public byte[] getBytes() {
        return data;
    }
}
