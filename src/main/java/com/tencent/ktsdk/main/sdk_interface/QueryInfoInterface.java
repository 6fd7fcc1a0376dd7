/*
 * Contract for asynchronous queries whose void methods answer only through listeners, the first
 * two through OnQueryInfoListener with a result string or an error code and the other two through
 * the SDK's OnTVSKeyListener.
 */
package com.tencent.ktsdk.main.sdk_interface;

import android.content.Context;

import com.tencent.ktsdk.main.TvTencentSdk;

import java.util.HashMap;

public interface QueryInfoInterface {
    void QueryPlayableInfo(Context context, String iVid, int questType, int refrence, HashMap<String, String> extraHttpParams, ShellListenerUtils.OnQueryInfoListener onQueryInfoListener);

    void QueryCidVipInfo(Context context, String iVid, int questType, HashMap<String, String> extraHttpParams, ShellListenerUtils.OnQueryInfoListener onQueryInfoListener);

    void getVirtualTVSKey(Context context, long uin, String route, String dispath, TvTencentSdk.OnTVSKeyListener onTVSKeyListener);

    void getSKeyAsync(Context context, TvTencentSdk.OnTVSKeyListener onTVSKeyListener);
}
