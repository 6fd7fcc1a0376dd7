/*
 * Fetches per-section playback keys for a video from the vkey CGI in batches, then writes each
 * section's clip URL and an XML clip playlist onto the shared VideoInfo and reports the outcome
 * through the callback. The constructor seeds progress from an already-known key. requestVkeys
 * either answers at once or posts a signed query to a thread pool, and the response listener
 * stores keys, requests the next batch or retries. Both listeners send their results as Messages
 * to ResultHandler, which calls VideoInfoCallback on the ScheduledExecutor looper. batchEnd and
 * loadedCount track batch progress, and retryCount and code85RetryCount bound the two retry paths.
 * The static CacheStamps values written on a time-check reply feed the time and key of the next
 * query.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.config.ConfigDispatcher;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.http.RequestParams;
import com.tencent.qqlive.mediaplayer.http.Response;
import com.tencent.qqlive.mediaplayer.http.VolleyError;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.ExceptionUtils;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VkeyInfoProcess{

	/**
	 * Flipped on every retried network failure, so successive attempts alternate between vkeyUrl
	 * and vkeyBackupUrl; it is not reset on success.
	 */
	private boolean useBackupHost = false;//是否使用 backup 的地址请求参数
	private int fallbackRequestId = 0;//失败的回调id

	/**
	 * Network-failure retries made so far; reset to 0 whenever a reply arrives for an uncancelled
	 * callback, so the limit counts consecutive failures.
	 */
	private int retryCount = 0;
    /**
     * Static, so the configured limit is read once when the class is initialised and is shared by
     * every instance.
     */
    private static int retryTimes = MediaPlayerConfigBak.PlayerConfig.play_info_error_retry_times.getValue();
	private int requestId;
	private VideoInfo videoInfo;
	private VideoInfoCallback playCallback;
	private PlayParams playParams;
	/**
	 * Created first so that the argument check below can already post a failure through it.
	 */
	private ResultHandler resultHandler = null;

	/**
	 * Consecutive retries requested by the server; reset to 0 after any reply that is not retried.
	 */
	private int code85RetryCount = 0;

    protected VkeyInfoProcess(int id, PlayParams params, VideoInfoCallback callback, VideoInfo vi) {
    	resultHandler = new ResultHandler(ScheduledExecutor.getHandlerLooper());
    	videoInfo = vi;
    	requestId = id;
        boolean flag = params != null && callback != null && !TextUtils.isEmpty(params.getVid());
        // A null params or callback, or an empty vid, queues a failure Message (error code -10007,
        // type 112, arg2 30004), but construction still goes on and stores the arguments.
        if (!flag) {
        	//参数错误时回调失败
            VideoInfo error = new VideoInfo();
            error.setErrorCode(-10007);
            error.setErrorType(112);
            Message arg = new Message();
            arg.what = 0;
            arg.arg1 = requestId;
            arg.arg2 = 30004;
            arg.obj = error;
            resultHandler.sendMessage(arg);
        }
        this.playParams = params;
        playCallback = callback;
        
        // A key already present on vi is given to the first section with key id "1", and the first
        // section counts as loaded; for a single-section video requestVkeys then succeeds without
        // a network call.
        if(videoInfo.getSectionList()!=null && !TextUtils.isEmpty(videoInfo.getVkey())){
        	videoInfo.getSectionList().get(0).setKeyId("1");
        	videoInfo.getSectionList().get(0).setVkey(videoInfo.getVkey());
        	batchEnd = 1;
        	loadedCount = 1;
        }
    }

    /**
     * 构造query params
     */
    protected RequestParams buildQueryParams() {
        // Starts from the caller's extra params and adds vid, format, device and user fields;
        // randnum is a fresh Math.random value on every call.
        RequestParams p = new RequestParams(playParams.getExtraParams());
        p.put("vid", playParams.getVid());
        p.put("vt", playParams.getVt());
        p.put("otype", "json");
        p.put("platform", CaptureSupport.getPlatform());
        p.put("newplatform", CaptureSupport.getPlatform());
        p.put("thirdAppVer", DeviceInfo.getAppVersionName(TencentVideo.getApplicationContext()));
        p.put("sdtfrom", CaptureSupport.getSdtFrom());
        p.put("format", String.valueOf(playParams.getFormat()));
        p.put("charge", playParams.isCharge()?"1":"0");
        p.put("guid", TencentVideo.getStaGuid());
        p.put("uin", playParams.getUin());
        p.put("randnum", String.valueOf(Math.random()));
        p.put("guid", TencentVideo.getStaGuid());
        p.put("logo", "1");
        
		String ev=null;
		   // encrypt_ver 65 becomes "4.1", 66 becomes "4.2" and any other value "5.1"; the raw
		   // encrypt_ver number itself is what getCKey receives as ckeyVer.
		   if(65==MediaPlayerConfigBak.PlayerConfig.encrypt_ver.getValue()){
			   ev="4.1";
		   }else if(66==MediaPlayerConfigBak.PlayerConfig.encrypt_ver.getValue()){
			   ev="4.2";
		   }else{
			   ev="5.1";
		   }
        p.put("appVer", CaptureSupport.getPlayerVersion());
        p.put("encryptVer",ev);
        /**
         * 生成Getvkey CGI所需的Ckey
         */
        String cKey=null;
		long time =0;
		// Without a stored server time the device clock in seconds is used. Otherwise the saved
		// server time is advanced by the realtime elapsed since it was saved: startTime 1000,
		// endTime 50000 and elapsedRealtime now 53500 give 1000 + 3500/1000 = 1003, the integer
		// division dropping the fraction.
		if(MediaPlayerConfigBak.CacheStamps.startTime<=0){
		    time =  (System.currentTimeMillis()/1000);
		}else {
		   long endElapseTime = SystemClock.elapsedRealtime();
		   long startTime = MediaPlayerConfigBak.CacheStamps.startTime;
		   long endTime =startTime+ (endElapseTime - MediaPlayerConfigBak.CacheStamps.endTime)/1000;
		   time =  endTime;
		}
		// Platform as an int, passed to getCKey and used below as the fallback for from_platform.
		int patform =MessageSender.parseInt(CaptureSupport.getPlatform(), 0);
		int ckeyVer=MediaPlayerConfigBak.PlayerConfig.encrypt_ver.getValue();
		// Slots 0 and 1 depend on the extra params: toushe together with from_platform gives 16
		// and the parsed from_platform, otherwise sptest gives 64 and 0, otherwise the params'
		// ckey type and 0. Slot 2 is the OTT flag in every case.
		int[] type = new int[3];
		Map<String, String> maps = playParams.getExtraParams();
		if(maps != null && maps.containsKey("toushe") && maps.containsKey("from_platform")){
			String fromPlatform = maps.get("from_platform");
			Logger.log("VkeyInfoProcess.java", 525, 40, "MediaPlayerMgr", "toushe, from_platform =" + fromPlatform);
			type[0] =  16;
			type[1] = MessageSender.parseInt(fromPlatform, patform);
		} else {
			if (maps != null && maps.containsKey("sptest")) {
				type[0] = 64;
				type[1] = 0;
			} else {
				type[0] = playParams.getCkeyType();
				type[1] = 0;
			}
		}
		type[2] = TencentVideo.getOttFlag();

		// The ckey depends on the time above, the vid, the platform, the player version, the
		// cached stampKey and the guid, so updated stamps after a time-check reply produce a
		// different ckey on the retry.
		cKey =  CKeyFacade.getCKey(ckeyVer,time,playParams.getVid(),patform,CaptureSupport.getPlayerVersion(),MediaPlayerConfigBak.CacheStamps.stampKey,"fceg", "", TencentVideo.getStaGuid(), type,type.length);
		Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "GenCkey version = " +CaptureSupport.getPlayerVersion()+" time= "+time+" vid = "+playParams.getVid()+" ckeyver = "+ckeyVer+" platform= "+CaptureSupport.getPlatform()+" ottflag = "+TencentVideo.getOttFlag()+" requestUrlTargetType = -1");
        p.put("cKey",cKey);
        return p;
    }

    /**
     * Read on each request, so a retry uses the host that vkeyErrorCallback just flipped to.
     */
    protected String getRequestUrl() {
        return useBackupHost ? ConfigDispatcher.vkeyBackupUrl : ConfigDispatcher.vkeyUrl;
    }

    protected void requestVkeys(){
    	// && binds tighter than ||. The CGI is skipped when a single-section video already has its
    	// one key loaded by the constructor, or when st is 8 and prePlayTime is not negative; both
    	// cases post success with a playlist of the first section only.
    	if(videoInfo.getSectionList().size()==1 && 1 == loadedCount && 1 == batchEnd  || videoInfo.getSt()==8 && videoInfo.getPrePlayTime()>=0 ){ 
    		Message ret = resultHandler.obtainMessage();
    		buildClipPlaylist(true);
        	ret.arg1 = requestId;
			ret.obj = videoInfo;
            ret.what = 1;
            resultHandler.sendMessage(ret);
        	return ;
        }
    	
    	final String url = getRequestUrl();
        final RequestParams params = buildQueryParams();
        
        /**
		* 为CGI分片做准备
		* 每次请求 PlayerConfig.java_cgi_fenpian_size 片
        */
        int count = batchEnd + 1;
        int len  = 1;
        if(videoInfo.getSectionList().size()-MediaPlayerConfigBak.PlayerConfig.java_cgi_fenpian_size.getValue()>batchEnd){
        	len = batchEnd + MediaPlayerConfigBak.PlayerConfig.java_cgi_fenpian_size.getValue();
        }else{
        	len = videoInfo.getSectionList().size();
        }
        //MediaPlayer打包下载逻辑，只下载第一片
        if(videoInfo.getSt()==8){
        	count = 1;
        	len = 1;
        }
        String idxList = String.valueOf(count);
        for(int i= count + 1;i<=len;i++){
        	idxList = idxList + "|"+String.valueOf(i);
        }
        params.put("idx", idxList);
        Logger.log("VkeyInfoProcess.java", 522 , 40, "MediaPlayerMgr", "[getvbkey] getRequestUrl = "+url);
        Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] getQueryParams = " + params.toString());
        // The request runs on ScheduledExecutor.threadPool, so this method returns before any
        // reply; results arrive only through vkeyCallback or vkeyErrorCallback.
        try {
        	ScheduledExecutor.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                    	// User-Agent is sent every time; the Cookie header only when the params
                    	// carry a non-empty cookie.
                    	Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "qqlive");
        	    		if(playParams != null && !TextUtils.isEmpty(playParams.getCookie())){
        	    			Logger.log("VkeyInfoProcess.java", 0 , 40, "MediaPlayerMgr", "cookie is set");
        	    			headers.put("Cookie", playParams.getCookie());
        	    		}else{
        	    			Logger.log("VkeyInfoProcess.java", 0 , 40, "MediaPlayerMgr", "cookie is empty");
        	    		}
                    	HttpUtils.sendRequest(url,params, headers,vkeyCallback,vkeyErrorCallback);
                    } catch (Exception e) {
                    	Logger.logException("MediaPlayerMgr", e);
                    }
                }
            });
        } catch (Throwable e) {
        	Logger.logException("MediaPlayerMgr", e);
        }
    }
    
    /**
     * Highest 1-based section index covered by the replies so far. It is advanced in vkeyCallback
     * before the reply is parsed, and the next request starts at batchEnd+1.
     */
    private int batchEnd = 0;			//分片结束位置
    /**
     * Number of ci entries processed across all replies, plus 1 when the constructor seeded the
     * first key; it is compared with the section count to decide whether another batch is needed.
     */
    private int loadedCount = 0;		//已经加载大的个数
    
    /**
     * Sends the next batch the same way requestVkeys does, without its early-success check;
     * vkeyCallback calls it while st is 2 and sections remain.
     */
    private void requestVkeyBatch() {
    	final String url = getRequestUrl();
        final RequestParams params = buildQueryParams();
        int count = batchEnd + 1;
        int len  = 1;
        if(videoInfo.getSectionList().size()-MediaPlayerConfigBak.PlayerConfig.java_cgi_fenpian_size.getValue()>batchEnd){
        	len = batchEnd + MediaPlayerConfigBak.PlayerConfig.java_cgi_fenpian_size.getValue();
        }else{
        	len = videoInfo.getSectionList().size();
        }
        //MediaPlayer打包下载逻辑，只下载第一片
        if(videoInfo.getSt()==8){
        	count = 1;
        	len = 1;
        }
        String idxList = String.format("%d",count);
        for(int i= count + 1;i<=len;i++){
        	idxList = idxList + String.format("|%d" ,i);
        }
        params.put("idx", idxList);
        Logger.log("VkeyInfoProcess.java", 522 , 40, "MediaPlayerMgr", "[getvbkey] getRequestUrl = "+url);
        Logger.log("VkeyInfoProcess.java", 522, 40, "MediaPlayerMgr", "[getvbkey] getQueryParams = " + params.toString());
        try {
        	ScheduledExecutor.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                    	Map<String, String> headers = new HashMap<String, String>();
                        headers.put("User-Agent", "qqlive");
        	    		if(playParams != null && !TextUtils.isEmpty(playParams.getCookie())){
        	    			Logger.log("VkeyInfoProcess.java", 0 , 40, "MediaPlayerMgr", "cookie is set");
        	    			headers.put("Cookie", playParams.getCookie());
        	    		}else{
        	    			Logger.log("VkeyInfoProcess.java", 0 , 40, "MediaPlayerMgr", "cookie is empty");
        	    		}
                    	HttpUtils.sendRequest(url,params, headers,vkeyCallback,vkeyErrorCallback);
                    } catch (Exception e) {
                    	Logger.logException("MediaPlayerMgr", e);
                    }
                }
            });
        } catch (Throwable e) {
        	Logger.logException("MediaPlayerMgr", e);
        }
    }
    
    /**
     * Does nothing once the callback is cancelled. Otherwise it resets retryCount and then either
     * re-requests, stores keys and fetches the next batch, or posts a success or failure Message.
     */
    private Response.Listener<String> vkeyCallback = new Response.Listener<String>() {
        @Override
        public void onResponse(final String response) {
            Logger.log("VkeyInfoProcess.java", 0 , 40, "MediaPlayerMgr", "VKey callback canceled: "+playCallback.isCancelled());
			Logger.log("VkeyInfoProcess.java", 679 , 40, "MediaPlayerMgr", "[getvbkey]return = "+response);
			if(!playCallback.isCancelled()){
			   retryCount = 0;
            if (response != null) {
            	try {
            		boolean isErrCode85 = false;
            		//时间校验失败(85)或服务端要求重试时重新请求，最多三次
                    if(code85RetryCount<3){
                        final String info = HttpUtils.decodeResponse(response);
                        final JSONObject json = new JSONObject(info);
                        final String s = json.has("s") ? json.getString("s") : "";
                        Message ret = new Message();
                        if(!"o".equals(s)){
                            if(json.has("em") && json.has("type")){
                            	// On em 85 with type -3, rand replaces the shared stamp key and
                            	// curTime is saved together with the current elapsedRealtime, so
                            	// buildQueryParams on the retry derives its time from the server
                            	// clock.
                            	if(85 == json.getInt("em") && -3 == json.getInt("type")){
                                    if(json.has("rand")){
                                    	MediaPlayerConfigBak.CacheStamps.stampKey = json.getString("rand");
                                    }
                                    if(json.has("curTime")){
                                    	MediaPlayerConfigBak.CacheStamps.startTime = json.getLong("curTime");
                                    	MediaPlayerConfigBak.CacheStamps.endTime = SystemClock.elapsedRealtime();
                                    }
                                    isErrCode85 = true;
                            	}else{
                      				// Any other non-"o" reply with a positive retry field is
                      				// retried as well, with the stamps left unchanged.
                      				if(json.has("retry")&&json.optInt("retry", 0)>0)
                        				isErrCode85 = true;
                            	}
                            }
                        }
                    }
                if(isErrCode85){
                	code85RetryCount++;
                	Logger.log("VkeyInfoProcess.java", 679, 20, "MediaPlayerMgr", "[getvbkey] isErrCode85 time is wrong, retry :"+code85RetryCount);
                	// batchEnd is unchanged here, so the same idx range is requested again.
                	requestVkeys();
                }else{
                	code85RetryCount = 0;
                	
                	// Advances by one batch, capped at the section count, matching the len
                	// computed when the request was built.
                	if(videoInfo.getSectionList().size()-MediaPlayerConfigBak.PlayerConfig.java_cgi_fenpian_size.getValue()>batchEnd){
                    	batchEnd = batchEnd + MediaPlayerConfigBak.PlayerConfig.java_cgi_fenpian_size.getValue();
                    }else{
                    	batchEnd = videoInfo.getSectionList().size();
                    }
                	
                    // The reply is decoded and parsed again here, also when the retry check above
                    // has already parsed it.
                    final String info = HttpUtils.decodeResponse(response);
                    final JSONObject json = new JSONObject(info);
                    final String s = json.has("s") ? json.getString("s") : "";
                    Message ret = new Message();
                    if ("o".equals(s)) {
                    	if(null !=json.getJSONObject("vl").getJSONArray("vi"))
                    	{
                    		// Keys come from vl.vi[0].cl.ci; each entry's 1-based idx selects
                    		// section idx-1, so idx 11 fills the eleventh section.
                    		JSONArray infos = json.getJSONObject("vl").getJSONArray("vi").getJSONObject(0).getJSONObject("cl").getJSONArray("ci");
	                    	if(infos!=null){
	                    		for(int i =0;i<infos.length();i++){
	                    			if(infos.getJSONObject(i).has("idx"))videoInfo.getSectionList().get(infos.getJSONObject(i).getInt("idx")-1).setIndex(infos.getJSONObject(i).getInt("idx"));
	                    			if(infos.getJSONObject(i).has("key"))videoInfo.getSectionList().get(infos.getJSONObject(i).getInt("idx")-1).setVkey(infos.getJSONObject(i).getString("key"));
	                    			// Counted once per ci entry, whether or not it carried a key.
	                    			loadedCount++;
	                    		}
	                    	}
                    	}
                    	// Only st 2 fetches further batches. For any other st, or once the count
                    	// reaches the section count, the playlist is built from all sections with
                    	// the keys stored so far and success is posted.
                    	if(loadedCount!=videoInfo.getSectionList().size() && videoInfo.getSt()==2){
                    		requestVkeyBatch();
                    		// Nothing is posted here; the result is delivered after the last
                    		// batch.
                    		return;
                    	}else{
	                    	buildClipPlaylist(false);
	                    	ret.arg1 = requestId;
		                    ret.obj = videoInfo;
		                    ret.what = 1;
                    	}
                    } else {
                        // On a non-"o" status, em becomes the error code on the shared videoInfo,
                        // and msg, exinfo and exmsg are copied when present; the Message carries
                        // arg2 10006.
                        videoInfo.setErrorCode(json.getInt("em"));
                        videoInfo.setErrorType(112);
                        if (json.has("msg")){
                            videoInfo.setErrorInfo(json.optString("msg"));
                        }
                        if (json.has("exinfo")){
                            videoInfo.setErrorExInfo(json.optString("exinfo"));
                        }
                        if (json.has("exmsg")){
                            videoInfo.setErrorExMsg(json.optString("exmsg"));
                        }
                        ret.arg1 = requestId;
                        ret.obj = videoInfo;
                        ret.what = 0;
                        ret.arg2 = 10006;
                    }
                    resultHandler.sendMessage(ret);
                  }
                } catch (Exception e) {
                    // Any exception from decoding or parsing posts a fresh VideoInfo holding only
                    // the mapped error code, so keys already stored on the shared videoInfo do not
                    // reach onFailure; arg2 is 40000.
                    Message error = new Message();
                    VideoInfo vinfo = new VideoInfo();
                    vinfo.setErrorCode(ExceptionUtils.getErrorCode(e));
                    error.what = 0;
                    error.arg1 = requestId;
                    error.arg2 = 40000;
                    error.obj = vinfo;
                    resultHandler.sendMessage(error);
                }
            }
          }
        }
    };
    
    /**
     * fromPlayer true covers only the first section, as used by the early-success path; false
     * covers every section.
     */
    private void buildClipPlaylist(boolean fromPlayer){
        int len=0;
        if(fromPlayer){
        	len =1;
        }else{
        	len =videoInfo.getSectionList().size();
        }
        String[] urlList = null;
        try {
            if (videoInfo != null) {
            	urlList = new String[len];
                for (int i = 0; i < len; i++) {
                	// Each URL is cdnUrl + fileName + "?&vkey=…" followed by platform, fmt (empty
                	// with no current definition), br, sdtfrom, guid and keyid.
                	urlList[i] = videoInfo.getCdnUrl() + videoInfo.getSectionList().get(i).getFileName()  + "?&vkey=" + videoInfo.getSectionList().get(i).getVkey()
                            + "&platform=" + CaptureSupport.getPlatform()
                            + "&fmt=" + (videoInfo.getCurDefinition()!=null?videoInfo.getCurDefinition().getmDefn():"")
                            + "&br="+String.valueOf(videoInfo.getBitrate())
                            + "&sdtfrom=" + CaptureSupport.getSdtFrom()
                            + "&guid=" + TencentVideo.getStaGuid()
                            + "&keyid=" + videoInfo.getSectionList().get(i).getKeyId();
                }
                videoInfo.setClipUrls(urlList);
            }
        } catch (Exception e) {
            // Only logged: setClipUrls is skipped, but the XML below is still built.
            Logger.log("VkeyInfoProcess.java", 522 , 40, "MediaPlayerMgr", "[getvbkey] clip url parse exception! ");
        }
        
        
        // One CLIPINFO per section with duration, size, the URL up to "?" and each query field as
        // its own URLPARAM.
        StringBuffer clip2Buffer = new StringBuffer();
        clip2Buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        if (videoInfo != null) {
            clip2Buffer.append("<CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");        
            for (int i = 0; i < len; i++) {
                clip2Buffer.append( "<CLIPINFO>");
                clip2Buffer.append( "<DURATION>");
                // Duration times 1,000,000, truncated to long: 12.5 becomes 12500000.
                clip2Buffer.append(String.valueOf((long) (videoInfo.getSectionList().get(i).getDuration() * 1000.0 * 1000.0)));
                clip2Buffer.append( "</DURATION>");
                clip2Buffer.append( "<CLIPSIZE>");
                clip2Buffer.append(String.valueOf(videoInfo.getSectionList().get(i).getFileSize()));
                clip2Buffer.append( "</CLIPSIZE>");
                clip2Buffer.append( "<URL>");
                clip2Buffer.append(videoInfo.getCdnUrl());
                clip2Buffer.append(videoInfo.getSectionList().get(i).getFileName());
                clip2Buffer.append("?");
                clip2Buffer.append( "</URL>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("vkey="+videoInfo.getSectionList().get(i).getVkey());
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("platform="+CaptureSupport.getPlatform());
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("fmt="+(videoInfo.getCurDefinition()!=null?videoInfo.getCurDefinition().getmDefn():""));
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("br="+videoInfo.getBitrate());
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("sdtfrom="+CaptureSupport.getSdtFrom());
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("guid="+TencentVideo.getStaGuid());
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "<URLPARAM>");
                clip2Buffer.append("keyid="+videoInfo.getSectionList().get(i).getKeyId());
                clip2Buffer.append( "</URLPARAM>");
                clip2Buffer.append( "</CLIPINFO>");
            }
            clip2Buffer.append("</CLIPSINFO></CLIPMP4>");
        }
        
        if (videoInfo != null){
        	videoInfo.setClipPlaylistXml(clip2Buffer.toString());
        }
    }


    private Response.ErrorListener vkeyErrorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError throwable) {
            Logger.log("VkeyInfoProcess.java", 0 , 40, "MediaPlayerMgr", "VKey callback canceled: "+playCallback.isCancelled());
            if(!playCallback.isCancelled()){
            	Logger.log("VkeyInfoProcess.java", 679, 20, "MediaPlayerMgr", "[getvkey]return = throwable"+ ((throwable!=null) ? throwable.toString():""));
				// Retries while retryCount <= retryTimes, flipping the host each time: with
				// retryTimes 2 the first request uses the primary host and three retries follow on
				// backup, primary and backup, and the failure of the fourth attempt is reported.
				if (retryCount <= retryTimes) {
            		useBackupHost =!useBackupHost;//切换主备地址后重试
            	    Logger.log("VkeyInfoProcess.java", 0, 20, "MediaPlayerMgr", " change host, retry");
                    retryCount+=1;
                    requestVkeys();
                }else{
                    // Final failure posts a fresh VideoInfo with the mapped error code, type 112
                    // and the error text (empty for a null throwable), with arg2 10001.
                    int errorcode = ExceptionUtils.getErrorCode(throwable);
                    String exception = throwable !=null ? throwable.toString() : "";
                    VideoInfo vinfo = new VideoInfo();
                    vinfo.setErrorCode(errorcode);
                    vinfo.setErrorType(112);
                    vinfo.setErrorInfo(exception);
                    Message unknown = new Message();
                    unknown.obj = vinfo;
                    unknown.what = 0;
                    unknown.arg1 = requestId;
                    unknown.arg2 = 10001;
                    resultHandler.sendMessage(unknown);
                }
            }
        }
    };
    
    /**
     * Bound to the ScheduledExecutor handler looper, so each onSuccess and onFailure call runs on
     * that looper's thread, whichever thread posted the Message.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
        	VideoInfo videoInfo;
            // what 1 is success with the VideoInfo and 0 is failure with arg2 as the code; any
            // other value also fails, with a null VideoInfo.
            switch (msg.what) {
                case 1:
                	videoInfo = (VideoInfo) msg.obj;
                    playCallback.onSuccess(msg.arg1, videoInfo);
                    break;
                case 0:
                	videoInfo = (VideoInfo) msg.obj;
                    playCallback.onFailure(msg.arg1, msg.arg2, videoInfo);
                    break;
                default:
                    playCallback.onFailure(msg.arg1, msg.arg2, null);
            }
        }
    }
}
