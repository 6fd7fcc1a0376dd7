package com.tencent.ktsdk.query;

import android.content.Context;

import com.LanmeVan.LanmeVan;
import com.tencent.ktsdk.common.activity.VidelPlayableRequest;
import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;
import com.tencent.ktsdk.main.sdk_interface.ShellListenerUtils;

import java.util.HashMap;

/**
 * Forwards every query to VidelPlayableRequest and every key request to LanmeVan; it holds no
 * state of its own.
 */
public class QueryInfoMng implements QueryInfoInterface {

    @Override
    public void QueryPlayableInfo(Context context, String iVid, int questType, int refrence, HashMap<String, String> extraHttpParams,
                                  ShellListenerUtils.OnQueryInfoListener onQueryInfoListener) {
        VidelPlayableRequest.QueryPlayableInfo(context, iVid, questType,
                refrence, extraHttpParams, onQueryInfoListener);
    }

    @Override
    public void QueryCidVipInfo(Context context, String iVid, int questType, HashMap<String, String> extraHttpParams,
                                ShellListenerUtils.OnQueryInfoListener onQueryInfoListener) {
        VidelPlayableRequest.QueryCidVipInfo(context, iVid, questType, extraHttpParams, onQueryInfoListener);
    }


    @Override
    public void getVirtualTVSKey(Context context, long uin, String route, String dispath, TvTencentSdk.OnTVSKeyListener onTVSKeyListener) {
        // LanmeVan is reset before each key request, so no earlier ticket state is reused by
        // this call.
        LanmeVan.reset();
        LanmeVan.getVirtualTVSKey(context, uin, route, dispath, onTVSKeyListener);
    }

    @Override
    public void getSKeyAsync(Context context, TvTencentSdk.OnTVSKeyListener onTVSKeyListener) {
        // Same reset as for the virtual key, so each async request begins from fresh LanmeVan
        // state.
        LanmeVan.reset();
        LanmeVan.getTVSKey(context, onTVSKeyListener);
    }
}
