/*
 * Adapts the OnLogListener interface to TVCommonLog, forwarding each level's tag and message
 * unchanged and returning its result, 0 or NOT_SUPPORT.
 */
package com.tencent.ktsdk.common.log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

public class TvLogListenerAdapter implements TVK_SDKMgr.OnLogListener
{
    @Override
    public int w(String tag, String msg)
    {
        return TVCommonLog.w(tag,msg);
    }

    @Override
    public int v(String tag, String msg)
    {
        return TVCommonLog.v(tag,msg);
    }

    @Override
    public int i(String tag, String msg)
    {
        return TVCommonLog.i(tag,msg);
    }

    @Override
    public int e(String tag, String msg)
    {
        return TVCommonLog.e(tag,msg);
    }

    @Override
    public int d(String tag, String msg)
    {
        return TVCommonLog.d(tag,msg);
    }
}
