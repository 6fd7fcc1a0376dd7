/*
 * Requests loop-ad data for one video from the ad SDK's AdView and passes the parsed items to a
 * VideoAdListener rather than playing them here. loadAd builds an AdRequest from the video info,
 * the user's login data and the ad config, sets adState to AD_STATE_CGIING and calls
 * AdView.loadAd. The SDK answers through the AdListener callbacks: onReceiveAd hands the item
 * array to dealReceivedAdItems, and onFailed reports request errors. The success and failure paths
 * end in reset, which marks the request DONE and drops the video view. A listener must be set
 * through setListener before replies arrive, or results are silently dropped.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoLoopAdImpl  implements AdListener, IVideoAd 
{
    /**
     * Progress of one request; this class only ever sets NONE, CGIING, RECEIVED_ADURL and DONE,
     * and onReceiveAd accepts a reply only while the state is neither NONE nor DONE.
     */
    public enum AdState 
    {
        AD_STATE_NONE,
        AD_STATE_CGIING,
        AD_STATE_ADSELECT_RECEIVED,
        AD_STATE_ADSELECTING,
        AD_STATE_RECEIVED_ADURL,
        AD_STATE_PREPARING,
        AD_STATE_PREPARED,
        AD_STATE_PLAYING,
        AD_STATE_DONE
    };

    /**
     * Application context, used for the network check and the mid lookup in loadAd.
     */
    private Context appContext;
    private IVideoViewBase videoView;
    /**
     * Starts at NONE so a reply before any loadAd is ignored, and reset sets DONE so a second
     * reply after a handled result is ignored too.
     */
    private AdState adState = AdState.AD_STATE_NONE;
    private List<AdPlayItem> adItems;
    private AdView adView;
    private IVideoAd.VideoAdListener listener;
    /**
     * Sum of the durations of the received items, recomputed from zero on each reply.
     */
    private long adDuration = 0;
    
    /**
     * Cleared by each loadAd and read only by reportPlayPosition.
     */
    private boolean canReport = false;
    /**
     * User of the current request; loadAd reads the uin, VIP flag and tokens from it without a
     * null check, so it must not be null.
     */
    private TVK_UserInfo userInfo;
    
    /**
     * Builds the AdView on the video view's own context when one can be obtained, else on
     * TencentVideo's application context, and registers this object for its callbacks.
     */
    public VideoLoopAdImpl(Context context, IVideoViewBase videoView) 
    {
        appContext = context.getApplicationContext();
        this.videoView = videoView;
        
        Context mContext = null;
        // The view is cast to View, so any non-null videoView must be an Android View.
        if(this.videoView != null)
            mContext = MessageSender.getViewContext((View) this.videoView);

        if(mContext == null)
            mContext = TencentVideo.getApplicationContext();
        
        adView = new AdView(mContext);
        adView.setAdListener(this);
    }



	/**
	 * Starts an asynchronous request; the outcome arrives later through onReceiveAd or onFailed,
	 * not as a return value.
	 */
	@Override
	public void loadAd(TVK_PlayerVideoInfo videoInfo, String def, TVK_UserInfo userInfo) {

		this.userInfo = userInfo;
		canReport = false;
        
        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();
        // A cid equal to the vid is sent empty, e.g. vid x and cid x go out as vid x with an empty
        // cid.
        if (null != vid && vid.equals(cid)) {
            cid = "";
        }
        
        // The ad config is looked up with the cid from videoInfo, before the clearing above.
        MediaPlayerConfigBak.AdConfig adconfig = MediaPlayerConfigBak.getAdConfig(videoInfo.getCid());
        
        Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr", "loadLoopeAd, vid: " + vid + " cid: " + cid
                + ", uin: " + this.userInfo.getUin() +
                ", isVip: "+ this.userInfo.isVip() +
                ", def: " + def);   
        
        // Set before the AdView request starts, because onReceiveAd drops any reply that finds the
        // state still NONE.
        adState = AdState.AD_STATE_CGIING;
        AdDataParser.setVideoInfo(videoInfo);
        AdRequest adRequest = new AdRequest(vid, cid, 1);
        
        adRequest.setUin(this.userInfo.getUin());
        
        // With an access token, the OAuth fields are joined into one cookie string and any login
        // cookie is appended after a semicolon; without a token only the login cookie is sent.
        if (!TextUtils.isEmpty(this.userInfo.getAccessToken())) 
        {

            String accessTokenCookie = "openid=" + this.userInfo.getOpenId()
                    + ";access_token=" + this.userInfo.getAccessToken()
                    + ";oauth_consumer_key=" + this.userInfo.getOauthConsumeKey()
                    + ";pf=" + this.userInfo.getPf();
            if (!TextUtils.isEmpty(this.userInfo.getLoginCookie())) 
            {
                adRequest.setLoginCookie(accessTokenCookie + ";" + this.userInfo.getLoginCookie());
            } else {
                adRequest.setLoginCookie(accessTokenCookie);
            }
        } else {
            adRequest.setLoginCookie(this.userInfo.getLoginCookie());
        }

        adRequest.setFmt(def);
        adRequest.setMid(AdDataParser.getMid(appContext));
        adRequest.setSdtfrom(CaptureSupport.getSdtfrom());
        adRequest.setPlatform(CaptureSupport.getPlatform());
        adRequest.setGuid(TencentVideo.getStaGuid());
        
        Map<String, String> requestmap = videoInfo.getAdRequestParamMap();
        // Free-flow parameters are merged only when an original upc is set, a free-flow map exists
        // and the device is on a mobile network; a null request map is replaced by a new HashMap
        // so the merge has a target, and free-flow values override same-named keys.
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc) && TencentVideo.mFreeNetFlowRequestMap !=  null)
        {
            if( DeviceInfo.isMobileNetwork(appContext) )
            {
                if( requestmap == null )
                    requestmap = new HashMap<String, String>();
                requestmap.putAll(TencentVideo.mFreeNetFlowRequestMap ); 
            }
        }
        adRequest.setRequestInfoMap( requestmap );
        
        adRequest.setAppInfoMap(videoInfo.getAdParamsMap());

        //上报备份参数
        adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap());
         
        // NORMAL mode needs both adSkipAllowed and adEnable; otherwise the request goes out in
        // CONTROL mode with no live or cache flags.
        if (adconfig.adSkipAllowed && adconfig.adEnable) 
        {
            adRequest.setPlayMode("NORMAL");
            // Play type 1 marks the request live; types 3 and 4 mark it cached and, with the proxy
            // in use, send the recorded duration; any other type is cached only when the proxy
            // reports an offline record for this vid and definition.
            if (1 == videoInfo.getPlayType()) 
            {
                adRequest.setLive(1);
            }
            else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) 
            {
                adRequest.setCache(true);
                if (MediaPlayerConfigBak.PlayerConfig.use_proxy.getValue().booleanValue()) {
                    if (FactoryManager.getPlayManager() != null) {
                        adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, def));
                    }
                }
            } 
            else if (MediaPlayerConfigBak.PlayerConfig.use_proxy.getValue().booleanValue() && FactoryManager.getPlayManager() != null && FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), def))
            {
                adRequest.setCache(true);
                adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, def));
            } 
        } 
        else 
        {
            adRequest.setPlayMode("CONTROL");
            Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr", "loadpreAd, config closed");
        }
        
        // 打平台控制参数，0为游客，1是普通登录用户，2是会员登录 
        if (TextUtils.isEmpty(this.userInfo.getAccessToken()) && TextUtils.isEmpty(this.userInfo.getLoginCookie())) 
        {
            // The guest case is tested first, so a VIP user with neither token nor cookie is still
            // sent 0.
            adRequest.setPu(0);
        } 
        else if (this.userInfo.isVip()) 
        {
            adRequest.setPu(2);
        } 
        else 
        {
            adRequest.setPu(1);
        }
        
        // Recreates the AdView with the same context choice as the constructor.
        if(adView == null)
        {
            Context mContext = null;
            if(videoView != null)
                mContext = MessageSender.getViewContext((View) videoView);

            if(mContext == null)
                mContext = TencentVideo.getApplicationContext();
            
            adView = new AdView(mContext);
            adView.setAdListener(this);
        }

        // Registered again before each load so this object receives the callbacks for this
        // request.
        adView.setAdListener(this);
        adView.loadAd(adRequest);
	}

    
	@Override
	public void setListener(IVideoAd.VideoAdListener pListener) {
		this.listener = pListener;
	}
    
	/**
	 * Synchronized so state checks and the hand-off to the listener never interleave with another
	 * reply; any exception is logged rather than thrown back into the ad SDK.
	 */
	@Override
    public void onReceiveAd(AdVideoItem[] arg0, int type) 
    {
        synchronized (this)
        {
            try 
            {
                // Replies are ignored without an AdView, before loadAd (NONE) or after a result
                // was already handled (DONE).
                if (adView != null && adState != AdState.AD_STATE_DONE && adState != AdState.AD_STATE_NONE)
                {
                    Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, type: " + type
                            + ", itmes: " + (arg0 != null ? arg0.length : 0) + ", isWarner: " + adView.isWarnerVideo());
                    
                    adState = AdState.AD_STATE_RECEIVED_ADURL;
                    dealReceivedAdItems(arg0);
                }
                else
                {
                    Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd state error, state: "+ adState);
                }
            } 
            catch (Exception ex) 
            {
                Logger.logException("MediaPlayerMgr", ex);
            }
        }
    }
	
	/**
	 * A null array closes the AdView, reports it skipped and gives the listener code 999;
	 * otherwise the items are summed, parsed and handed to the listener, and the AdView is told
	 * the ad finished. Every path ends in reset, so later replies are dropped.
	 */
	private void dealReceivedAdItems(AdVideoItem[] arg0) 
	{
	    if (arg0 == null) 
        {       
            Logger.log("VideoPreAdImpl.java", 0, 10, "MediaPlayerMgr", "dealReceivedAdItem, array is null");
            if (adView != null) {
                adView.close();
                adView.informAdSkipped(AdView.SkipCause.OTHER_REASON);
            }
            reset();
            if (listener != null)
                listener.onAdFailed(999, false);
        } 
        else 
        {
            boolean isWarner = (adView != null) ? adView.isWarnerVideo() : false;
            Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr", "dealReceivedAdItem, itmes: " + arg0.length
                    + ", isWarner: " + isWarner );

            // Durations add up across items, e.g. items of 15 and 30 give 45; an empty array gives
            // 0 and still goes to the parser.
            adDuration = 0;
            for (int i = 0; i < arg0.length; i++) 
            {
                adDuration += arg0[i].getDuration();
            }

            try 
            {
                // If parsing or the listener's onAdReceived throws, the catch reports PLAY_FAILED
                // to the AdView and code 999 to the listener.
                adItems = AdDataParser.parseAdItems(arg0);
                if (listener != null) {
                    listener.onAdReceived(adItems, adDuration);
                }
                if (adView != null)
                    adView.informAdFinished();
                reset();
            } 
            catch (Exception ex) 
            {
                Logger.log("VideoPreAdImpl.java", 0, 10, "MediaPlayerMgr", "dealReceivedAdItem, pack Exception");
                if (adView != null)
                    adView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                if (listener != null)
                    listener.onAdFailed(999, false);
                reset();
            }
        }
    }
	
	/**
	 * Resets before notifying, so the state is already DONE when the listener runs; the flag
	 * passed along is true only for error code 200.
	 */
	@Override
	public void onFailed(ErrorCode arg0) {
	    Logger.log("VideoPreAdImpl.java", 0, 10, "MediaPlayerMgr", "onFailed, errcode: " + arg0.getCode() + " msg: "+ arg0.getMsg());
		reset();
        int errorcode = arg0.getCode();
        if(listener != null )
            listener.onAdFailed(errorcode, errorcode == 200 );  
	}
	
    @Override
    public void onFullScreenClicked() {
        Logger.log("VideoPreAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
    }

    @Override
    public void onForceSkipAd(boolean arg0) {
    }

    @Override
    public void onGetTickerInfoList(List<AdTickerInfo> arg0) {
    }

    @Override
    public void onIvbDestoryed() {
    }

    @Override
    public void onLandingViewClosed() {
    }

    @Override
    public void onLandingViewPresented() {
    }

    @Override
    public void onLandingViewWillPresent() {
    }

    @Override
    public void onPauseApplied() {
    }

    @Override
    public void onResumeApplied() {
    }

    @Override
    public void onReturnClicked() {
    }

    @Override
    public void onSeekAd(int arg0) {
    }


    @Override
    public void onSkipAdClicked() {
    }

    @Override
    public void onWarnerTipClick() {
    }

    @Override
    public void onReceiveAdSelector(int arg0) {

    }

    @Override
    public void onVolumnChange(float arg0) {
    }

    /**
     * Returns 0 whatever the state or canReport.
     */
    @Override
    public int reportPlayPosition() {
    	
        if (adState == AdState.AD_STATE_DONE || canReport == false) 
        {
            return 0;
        }
        return 0;
    }
    
    /**
     * Clears the play manager's advert download listener when a manager exists, marks the request
     * DONE and drops the video view; the AdView is kept for the next loadAd.
     */
    private void reset() 
    {
        if (FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setAdvDownloadListener(null);
        }
        adState = AdState.AD_STATE_DONE;
        videoView = null;
    }
    

    @Override
    public int getDevice() 
    {
    	return DeviceInfo.getDeviceType();
    }
    
    /**
     * Passes UI strategy data straight to the AdView, and does nothing without one.
     */
    @Override
    public void triggerInstantUIStrategy(Map<String, Object> obj)
    {
        if(adView!=null)
        {
            adView.triggerInstantUIStrategy(obj);
        } 
    }
    
    @Override
    public Object onCustomCommand(String command , Object param)
    {
        // Forwards custom commands to the listener, returning null when none is set.
        return listener != null ? listener.handleCustomCommand(command, param) : null  ;
    }   
}
