/*
 * Fetches recommendations for one video id and delivers them to an InfoCallback, using
 * CgiCacheManager keyed by that id. init must run before execute, because execute validates the
 * parameters built there. Without a callback, execute only sends the request, and the response
 * handler stores the parsed result under the id. A later execute with a callback for the same id
 * can then answer from that entry and drop it. With a callback, execute tries that entry first,
 * then the network, and when offline falls back to the last successful response stored under a
 * shared default key.
 */
package com.tencent.qqlive.mediaplayer.info.recommend;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.info.InfoCallback;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.CgiCacheManager;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.ExceptionUtils;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.Map;

/**
 * 请求推荐信息，优先使用缓存，无网络时使用默认缓存
 *
 */
public class RecommendProcessT
{

    private static final String FILE_NAME = "RecommendProcessT.java";
    private static final String TAG = "tvk_recommend";

    /**
     * Fixed endpoint; getRequestUrl returns it unchanged.
     */
    private static final String RECOMMEND_URL = "http://recommend.example/fcgi-bin/like";
    
    /**
     * Fixed query values sent by getQueryParams; which msgtype is used depends on
     * UIconfig.useDefaultMsgType.
     */
    private static final int DEFAULT_TABLIST = 9;
    private static final int DEFAULT_MSGTYPE = 171;
    private static final int DEFAULT_MSGTYPE_cid = 355;
    private static final int DEFAULT_PLAYRIGHT = 8;
    /**
     * Cache key for the most recent successful response, shared by all ids; read only on the
     * offline path.
     */
    private static final String DEFAULT_RECOMMEND_CACHE = "default_recommend_cache";


    /**
     * Null puts the class in prefetch mode: results are cached but nobody is notified.
     */
    private InfoCallback<RecommendInfo> mRecommendCallBack = null;
    private RecommendRequestParams mRecommendRequestParas;
    private Map<String, String> mRequestParasMap;

    public RecommendProcessT(){
        super();
    }
    
    public RecommendProcessT(InfoCallback<RecommendInfo> callBack)
    {
        super();
        mRecommendCallBack = callBack;
    }

    /**
     * 进行相关参数初始化
     * @param paras 请求参数
     */
    public void init(Map<String, String> paras){
    	// paras is read directly, so it must not be null; its "VID" value becomes the request id
    	// and cache key, and size is fixed at 25. A missing VID leads execute to fail validation
    	// with -10007.
    	mRequestParasMap = paras;
    	
    	mRecommendRequestParas = new RecommendRequestParams.Builder(paras.get("VID"))
    					.size(25).build();
    }
    
    /**
     * 请求推荐信息
     */
    public void execute()
    {
    	// Null params (init not called) and an empty id are both reported as -10007 when a
    	// callback exists, and dropped silently when none does.
    	if(!isValidate(mRecommendRequestParas))
    	{
    		if(mRecommendCallBack != null)
    		{
	    		RecommendInfo info=new RecommendInfo();
	    		info.setCgiCode(-10007);
	    		info.setErrMsg("recommendRequestParas is illegal");
	    		mRecommendCallBack.onFailure(info);
    		}
    		return;
    	}
    	
        // 无回调时只发送请求，结果写入缓存
        if (mRecommendCallBack == null)
        { 
        	Logger.log(FILE_NAME, 0,40,TAG,"[recommend] getRequestUrl = " + getRequestUrl());
        	Logger.log(FILE_NAME, 0,40,TAG,"[recommend] getQueryParams = " + getQueryParams());        
        	// The result is handled only by mHttpResponseHandler, which caches it under the id
        	// and, with no callback, leaves it there for a later execute.
        	HttpUtils.sendRequest(getRequestUrl(), getQueryParams(), mHttpResponseHandler ,mHttpErrorResponseHandler);
        }
        // 异步
        else
        {
        	
        	RecommendInfo response = null;
        	try {
                // Cache read errors are swallowed, so an unreadable entry falls through to the
                // network path.
                response = (RecommendInfo)CgiCacheManager.getInstance(TencentVideo.getApplicationContext()).get(mRecommendRequestParas.getId());
            } catch (Exception e) {
                
            }
            
            if (response != null) {
                if (response.getCgiCode() == 0) {
                    mRecommendCallBack.onSuccess(response);
                }else {
                    mRecommendCallBack.onFailure(response);
                }
                // A cached entry is delivered once and then removed, so the next execute for the
                // same id goes to the network; the canceled flag is not consulted on this path.
                CgiCacheManager.getInstance(TencentVideo.getApplicationContext()).remove(mRecommendRequestParas.getId());
            }else {
                if (DeviceInfo.isNetworkAvailable(TencentVideo.getApplicationContext())) {
                    Logger.log(FILE_NAME, 0,40,TAG,"[recommend] getRequestUrl = " + getRequestUrl());
                    Logger.log(FILE_NAME, 0,40,TAG,"[recommend] getQueryParams = " + getQueryParams());
                    HttpUtils.sendRequest(getRequestUrl(), getQueryParams(), mHttpResponseHandler, mHttpErrorResponseHandler);
                }else {
                    // Offline fallback answers through onSuccess even when the entry was stored
                    // for another id. For example, after id A succeeded earlier, an offline
                    // request for id B receives A's list; getRequestVid on the result tells which
                    // id it belongs to.
                    RecommendInfo defaultResponse = (RecommendInfo)CgiCacheManager.getInstance(TencentVideo.getApplicationContext()).get(DEFAULT_RECOMMEND_CACHE);
                   
                    if (defaultResponse != null) {
                        mRecommendCallBack.onSuccess(defaultResponse);
                        
                    }else {
                        // 如果本地也没有缓存的情况下，则返回网络未连接
                        RecommendInfo failedResponse = new RecommendInfo();
                        // -10011 is reported only when offline and no default entry exists.
                        failedResponse.setCgiCode(-10011);
                        failedResponse.setErrMsg("network is uncavailable");
                        mRecommendCallBack.onFailure(failedResponse);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the params exist and their id is non-empty.
     */
    private boolean isValidate(RecommendRequestParams requestParas)
    {
        boolean ret = true;
        if(requestParas == null){
        	Logger.log(FILE_NAME, 522,10,TAG,"[recommend] RecommendRequestParas is null");
        	ret = false;
        }else if(TextUtils.isEmpty(requestParas.getId())){
        	Logger.log(FILE_NAME, 522,10,TAG,"[recommend] RecommendRequestParas's id is empty");
        	ret = false;
        }
        
        return ret;
        
    }
    private Response.Listener<String> mHttpResponseHandler = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String result)
        {
        	Logger.log(FILE_NAME, 679,40,TAG,"[recommend]return = " + result);
            // The result is stored under the id before the callback is checked, so prefetch and
            // normal calls cache it in the same way, errors included.
            RecommendInfo response = new RecommendInfo(result);
            // Tags the result with the requesting id so a reader of the shared default entry can
            // tell which video it came from.
            response.setRequestVid(mRecommendRequestParas.getId());
            CgiCacheManager.getInstance(TencentVideo.getApplicationContext()).put(mRecommendRequestParas.getId(), response);
            if (response.getCgiCode() == 0) {
                // Only successful parses replace the default entry, so the offline fallback never
                // serves an error result.
                CgiCacheManager.getInstance(TencentVideo.getApplicationContext()).put(DEFAULT_RECOMMEND_CACHE, response);
            }
            
            if (mRecommendCallBack == null)
            {
            	Logger.log(FILE_NAME, 0,40,TAG,"recommend callback is null");
            }
            else
            {
            	Logger.log(FILE_NAME, 0,40,TAG,"recommend callback canceled: "+ mRecommendCallBack.getCanceled());
                // A canceled callback gets nothing, but the id entry is still removed below.
                if (!mRecommendCallBack.getCanceled())
                {
                	if(response.getCgiCode() == 0)
                		mRecommendCallBack.onSuccess(response);
                	else
                		mRecommendCallBack.onFailure(response);
                }
                // Removal happens only when a callback exists; in prefetch mode the entry stays
                // for a later execute.
                CgiCacheManager.getInstance(TencentVideo.getApplicationContext()).remove(mRecommendRequestParas.getId());
            }
        }
    };

    /**
     * Network failures write nothing to the cache, so both the id entry and the default entry are
     * left as they were.
     */
    private Response.ErrorListener mHttpErrorResponseHandler = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
        	if (mRecommendCallBack == null)
            {
                Logger.log(FILE_NAME, 0,40,TAG,"recommend callback is null");
            }
            else
            {
                Logger.log(FILE_NAME, 0,40,TAG,"[recommend] callback canceled: "+ mRecommendCallBack.getCanceled());
                if (!mRecommendCallBack.getCanceled())
                {
                	String err = "";
                	// error may be null; the message is then empty and the code is still taken
                	// from ExceptionUtils.getErrorCode(error).
                	if(error !=null)
                		err = error.toString();
                	Logger.log(FILE_NAME, 679,20,TAG,"[recommend] return = throwable: "+err);
                	int cgicode = ExceptionUtils.getErrorCode(error);
                	RecommendInfo info=new RecommendInfo();
        			info.setCgiCode(cgicode);
        			info.setErrMsg(err);
        			mRecommendCallBack.onFailure(info);
                }
            }
        }
    };

    /**
     * 获取推荐数据url
     * @return 请求url
     */
    private String getRequestUrl()
    {
        return RECOMMEND_URL;
    }

    /**
     * 请求推荐数据时的参数适配
     * @return url拼接的参数
     */
    private RequestParams getQueryParams()
    {
        // Starts from the request's extra parameters, then adds the fixed keys below.
        RequestParams params = new RequestParams(mRecommendRequestParas.getExtraParams());

        // 设置各种参数
        params.put("id", mRecommendRequestParas.getId());
        // msgtype is 171 when the flag is set, otherwise 355.
        if(UIconfig.useDefaultMsgType)
            params.put("msgtype", DEFAULT_MSGTYPE);
        else
            params.put("msgtype", DEFAULT_MSGTYPE_cid);
            
        params.put("tablist", DEFAULT_TABLIST);
        params.put("playright", DEFAULT_PLAYRIGHT);
        params.put("uin", mRecommendRequestParas.getUin());
        params.put("size", mRecommendRequestParas.getSize());
        

        params.put("otype", "json");
        params.put("mta", DeviceInfo.getMta(TencentVideo.getApplicationContext()));  // mta
        params.put("defn", mRecommendRequestParas.getDefn());
        params.put("srcid", CaptureSupport.getPlayerChannelId());
        params.put("guid", TencentVideo.getStaGuid());
        params.put("playerver", CaptureSupport.getPlayerVersion());
        params.put("playerchannelid", CaptureSupport.getPlayerChannelId());
        params.put("thirdappver", DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext(), TencentVideo.getApplicationContext().getPackageName())); // 第三方应用的版本
        // A fresh random number per call, so no two request URLs are identical.
        params.put("random", Math.random());   
        params.put("configid", CaptureSupport.getConfigId());   

        return params;
    }
}
