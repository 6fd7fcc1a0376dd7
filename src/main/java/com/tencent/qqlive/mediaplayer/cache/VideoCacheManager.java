/*
 * Drives a play manager, obtained through VideoProxyFactory, that caches video data locally and
 * gives the player proxy URLs to read it through. The static fields downloadInit and
 * cacheServiceType record whether the manager's service has been started and with which type.
 * initCache, openByUrl and openByVideoInfo start it, and releaseCache stops it. The open methods
 * and getLocalCacheUrl start a task, store its id in cacheTaskId and return the URL built for it;
 * closeCacheTask, setCachePriority and getBufferPercent then act on that id. Most entry points do
 * nothing unless the is_shouq config flag is true, and buildCostProperties separately turns
 * download-cost JSON into report properties.
 */
package com.tencent.qqlive.mediaplayer.cache;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.logic.PlayerCostStat;
import com.tencent.qqlive.mediaplayer.logic.VideoFormatList;
import com.tencent.qqlive.mediaplayer.utils.CgiCacheManager;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.PlayerFileUtils;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.io.File;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCacheManager
{
  /**
   * True once initService has returned 0 and until deinitService runs. It is public and shared,
   * and most calls into the play manager check it first.
   */
  public static boolean downloadInit = false;
  /**
   * The service type the play manager was last started with. It starts at the configured default
   * and is compared with a video's cache_servers_type to decide whether the service must be
   * restarted.
   */
  public static int cacheServiceType = MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
  /**
   * Id of the most recently started play task: -1 before any start and 0 after closeCacheTask.
   * Each start overwrites it, so the methods that read it act only on the latest task.
   */
  private static int cacheTaskId = -1;
  
  /**
   * Starts the service with the configured default type and the preload cache folder. Only a
   * return of 0 from initService counts as success and sets downloadInit, cacheServiceType and the
   * listener; a nonzero result or a null folder changes nothing.
   */
  public static void initCache(Context context, TVK_IDownloadMgr.ICallBackListener listener)
  {
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue())
    {
      try
      {
        File cacheDir = PlayerFileUtils.getCacheDir(context, MediaPlayerConfigBak.PlayerConfig.preload_download_folder.getValue());
        if (cacheDir != null)
        {
          if (VideoProxyFactory.getPlayManager().initService(context, MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(), cacheDir.getAbsolutePath()) == 0)
          {
            downloadInit = true;
            cacheServiceType = MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
            VideoProxyFactory.getPlayManager().setCallback(cacheServiceType, listener);
          }
        }
        else
        {
          Logger.log("VideoProxyFactory.java", 0, 10, "MediaPlayerMgr", "cacheDir error ,is null");
        }
      }
      catch (Exception e)
      {
        Logger.printException("MediaPlayerMgr", e);
      }
    }
  }
  
  // Returns 2 when the video is fully cached, 1 when partly cached, 0 otherwise.
  public static int isVideoCached(Context context, String url, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String format)
  {
    int state = 0;
    Logger.log("VideoProxyFactory.java", 0, 40, "MediaPlayerMgr", "isVideoCached ");
    try
    {
      // With no service running, the answer stays 0.
      if (downloadInit)
      {
        String fileName;
        // The cache key is the vid with the format as its extension. For example, vid "abc" with
        // format "mp4" gives "abc.mp4", and with an empty format it gives "abc.msd".
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVid()))
        {
          if (!TextUtils.isEmpty(format))
          {
            fileName = videoInfo.getVid() + "." + format;
          }
          else
          {
            fileName = videoInfo.getVid() + ".msd";
          }
        }
        else
        {
          // Without a vid, the key is derived from the url by MessageSender.getKeyFromUrl, and an
          // empty url returns 0 at once.
          if (TextUtils.isEmpty(url))
          {
            return state;
          }
          fileName = MessageSender.getKeyFromUrl(url);
        }
        // The video's cache_servers_type value is parsed with the configured default as the second
        // argument; a null videoInfo uses the default directly.
        int serviceType = videoInfo != null
            ? MessageSender.toInt(videoInfo.getConfigMapValue("cache_servers_type", ""),
                MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue())
            : MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
        // Completeness is checked first, so a complete file returns 2 without its size being
        // queried.
        if (VideoProxyFactory.getPlayManager().isCacheComplete(serviceType, fileName, 1))
        {
          state = 2;
        }
        else if (VideoProxyFactory.getPlayManager().getCachedSize(serviceType, fileName, 1) > 0L)
        {
          state = 1;
        }
      }
    }
    catch (Exception e)
    {
      // Any failure is logged and reported as 0.
      Logger.log("VideoProxyFactory.java", 0, 10, "MediaPlayerMgr", e.toString());
    }
    return state;
  }
  
  /**
   * Looks up a VideoInfo in the CGI cache under "Vod_<vid>_<definition>"; for example, vid "abc"
   * and definition "hd" look up "Vod_abc_hd". It returns false when is_use_cgi_cache_for_vod is
   * off, on a miss, or when the lookup throws, which includes a null videoInfo.
   */
  public static boolean isCgiCached(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition)
  {
    if (MediaPlayerConfigBak.PlayerConfig.is_use_cgi_cache_for_vod.getValue().booleanValue())
    {
      try
      {
        if ((VideoInfo) CgiCacheManager.getInstance(context).get("Vod_" + videoInfo.getVid() + "_" + definition) != null)
        {
          Logger.log("VideoProxyFactory.java", 0, 40, "MediaPlayerMgr", "isCgiCached, have local cache ");
          return true;
        }
      }
      catch (Exception e)
      {
        Logger.log("VideoProxyFactory.java", 0, 40, "MediaPlayerMgr", "isCgiCached, local cache : " + e.toString());
      }
    }
    return false;
  }
  
  public static String getLocalCacheUrl(Context context, TVK_PlayerVideoInfo videoInfo, String format)
  {
    int i = 0;
    // Applies only under is_shouq with playmode cache_video or cache_extend_video. Every other
    // case returns an empty string, meaning no local copy is used.
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue() && videoInfo != null
        && (videoInfo.getConfigMapValue("playmode", "").equals("cache_video")
        || videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video")))
    {
      try
      {
        String fileName;
        if (!TextUtils.isEmpty(format))
        {
          fileName = videoInfo.getVid() + "." + format;
        }
        else
        {
          fileName = videoInfo.getVid() + ".msd";
        }
        // A task is started only for a fully cached file, with preload_default_url as its source
        // and offset 0. Its id replaces cacheTaskId and its proxy URL is returned.
        if (VideoProxyFactory.getPlayManager().isCacheComplete(MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(), fileName, 1))
        {
          cacheTaskId = VideoProxyFactory.getPlayManager().startPlay(MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(),
              MediaPlayerConfigBak.PlayerConfig.preload_default_url.getValue(), 1, fileName, 0L, 0);
          return VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
        }
        // Without network, fall back to any other cached format of the same video.
        if (!DeviceInfo.isNetworkAvailable(context) && VideoFormatList.getFormats() != null
            && VideoFormatList.getFormats().size() > 0)
        {
          // The first format in VideoFormatList order whose cache is complete is the one played.
          for (; i < VideoFormatList.getFormats().size(); i++)
          {
            String formatFileName = videoInfo.getVid() + "." + VideoFormatList.getFormats().get(i);
            if (VideoProxyFactory.getPlayManager().isCacheComplete(MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(), formatFileName, 1))
            {
              cacheTaskId = VideoProxyFactory.getPlayManager().startPlay(MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(),
                  MediaPlayerConfigBak.PlayerConfig.preload_default_url.getValue(), 1, formatFileName, 0L, 0);
              return VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
            }
          }
        }
      }
      catch (Throwable e)
      {
        Logger.printException("MediaPlayerMgr", e);
      }
    }
    return "";
  }
  
  /**
   * Reports the current task's download progress as 0 to 100, only for playmode
   * cache_extend_video, play type 4 and a running service. Every other case gives 0, including a
   * null videoInfo, whose exception is caught.
   */
  public static int getBufferPercent(Context context, TVK_PlayerVideoInfo videoInfo)
  {
    int percent;
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue())
    {
      try
      {
        if ("cache_extend_video".equalsIgnoreCase(videoInfo.getConfigMapValue("playmode", ""))
            && videoInfo.getPlayType() == 4 && downloadInit)
        {
          long current = VideoProxyFactory.getPlayManager().getCurrentSize(cacheTaskId);
          long total = VideoProxyFactory.getPlayManager().getTotalSize(cacheTaskId);
          // A zero or negative total means the proxy has no size yet; returning here also avoids
          // dividing by zero.
          if (total <= 0L)
          {
            Logger.log("VideoProxyUtils.java", 0, 10, "MediaPlayerMgr", "getBufferPercent, proxy error, current: " + current + " total:" + total);
            return 0;
          }
          // Multiplying before dividing keeps the result exact in long arithmetic: current 512 and
          // total 2048 give 51200 / 2048 = 25.
          percent = (int) (100L * current / total);
          Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "getBufferPercent, mCachePercent:" + percent + " current: " + current + " total:" + total);
          // A value outside 0 to 100, such as when current exceeds total, falls through to 0.
          if (percent >= 0 && percent <= 100)
          {
            return percent;
          }
        }
      }
      catch (Exception e)
      {
        Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", e.toString());
      }
      percent = 0;
    }
    else
    {
      percent = 0;
    }
    return percent;
  }
  
  /**
   * Returns a proxy URL through which the player reads url via the cache, or an empty string,
   * which means the caller plays url directly. urls holds alternate CDN addresses.
   */
  public static String openByUrl(Context context, TVK_PlayerVideoInfo videoInfo, String url, String[] urls, TVK_IDownloadMgr.ICallBackListener listener)
  {
    int i = 1;
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue())
    {
      try
      {
        // Caching is bypassed for playmode yunbo and for urls that already point at the loopback
        // address 127.0.0.1.
        int playOriginal = videoInfo != null && videoInfo.getConfigMapValue("playmode", "").equals("yunbo") ? 1 : 0;
        if (!TextUtils.isEmpty(url) && url.contains("127.0.0.1"))
        {
          playOriginal = 1;
        }
        if (videoInfo == null)
        {
          // A blank info object lets the later getVid and getConfigMapValue calls run without null
          // checks.
          videoInfo = new TVK_PlayerVideoInfo();
        }
        // Play types 4 and 1 also skip the cache and go straight to the empty result.
        if (videoInfo != null && videoInfo.getPlayType() != 4 && videoInfo.getPlayType() != 1 && playOriginal == 0)
        {
          int serviceType = MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
          String cacheDir = "";
          // A custom type and directory are used only when both cache_filedir and
          // cache_servers_type are set; otherwise the default type stays and cacheDir is empty.
          if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getConfigMapValue("cache_filedir", ""))
              && !TextUtils.isEmpty(videoInfo.getConfigMapValue("cache_servers_type", "")))
          {
            cacheDir = videoInfo.getConfigMapValue("cache_filedir", "");
            serviceType = MessageSender.toInt(videoInfo.getConfigMapValue("cache_servers_type", ""),
                MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue());
          }
          Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl:serversType = " + serviceType + ";cachefile==" + cacheDir + ";current=" + cacheServiceType);
          // The running service is replaced only for a different type that comes with a directory.
          // The old type is deinitialized first, then the new one is initialized and its listener
          // set.
          if (cacheServiceType != serviceType && !TextUtils.isEmpty(cacheDir))
          {
            if (downloadInit)
            {
              VideoProxyFactory.getPlayManager().deinitService(cacheServiceType);
              downloadInit = false;
            }
            Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl:serversType = " + serviceType + ";cachefile==" + cacheDir);
            if (VideoProxyFactory.getPlayManager().initService(context, serviceType, "") == 0)
            {
              downloadInit = true;
              cacheServiceType = serviceType;
              VideoProxyFactory.getPlayManager().setCallback(cacheServiceType, listener);
            }
          }
          else if (!downloadInit)
          {
            // For the same type or no directory, this only makes sure the default service runs, as
            // in initCache.
            File downloadDir = PlayerFileUtils.getCacheDir(context, MediaPlayerConfigBak.PlayerConfig.preload_download_folder.getValue());
            if (downloadDir != null && VideoProxyFactory.getPlayManager().initService(context, MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(), downloadDir.getAbsolutePath()) == 0)
            {
              downloadInit = true;
              cacheServiceType = MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
              VideoProxyFactory.getPlayManager().setCallback(cacheServiceType, listener);
            }
          }
          Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl vid = " + videoInfo.getVid() + "isDownloadInit" + downloadInit);
          // cache_extend_video with a directory and a vid streams through startPlayWithCacheDir.
          // That call receives the joined CDN string, the file size and the duration from the
          // config map, each parsed with 0 as its fallback.
          if (downloadInit && !TextUtils.isEmpty(cacheDir)
              && videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video")
              && !TextUtils.isEmpty(videoInfo.getVid()))
          {
            String vid = videoInfo.getVid();
            if (urls != null)
            {
              // Entries from index 1 onward are appended with semicolons. For example, url "u0"
              // with urls {"u0","u1","u2"} becomes "u0;u1;u2", and urls[0] itself is never added.
              for (; i < urls.length; i++)
              {
                url = url + ";" + urls[i];
              }
            }
            Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl:cdnString = " + url + ";vid==" + vid);
            int duration = MessageSender.toInt(videoInfo.getConfigMapValue("cache_fileduration", ""), 0);
            long fileSize = MessageSender.toLong(videoInfo.getConfigMapValue("cache_filesize", ""), 0L);
            cacheTaskId = VideoProxyFactory.getPlayManager().startPlayWithCacheDir(cacheServiceType, url, vid, fileSize, duration, cacheDir, 1);
            // Both open methods give a new task priority 6, and setCachePriority can change it
            // later.
            VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, 6);
            return VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
          }
          // Any other case with a running service becomes a single-clip task: clip 1 is described
          // by setClipInfo after startClipPlay, and only then is the play URL built.
          if (downloadInit)
          {
            // Uses "<vid>.msd", the same key isVideoCached builds for an empty format, or the
            // url-derived key when there is no vid.
            String fileName = videoInfo != null && !TextUtils.isEmpty(videoInfo.getVid()) ? videoInfo.getVid() + ".msd" : MessageSender.getKeyFromUrl(url);
            cacheTaskId = VideoProxyFactory.getPlayManager().startClipPlay(cacheServiceType, 1, fileName, true, 0);
            VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, 6);
            String cdnUrl;
            if (urls != null)
            {
              cdnUrl = url;
              for (int j = 1; j < urls.length; j++)
              {
                cdnUrl = cdnUrl + ";" + urls[j];
              }
            }
            else
            {
              cdnUrl = url;
            }
            int duration = MessageSender.toInt(videoInfo.getConfigMapValue("cache_fileduration", ""), 0);
            long fileSize = MessageSender.toLong(videoInfo.getConfigMapValue("cache_filesize", ""), 0L);
            VideoProxyFactory.getPlayManager().setClipInfo(cacheTaskId, 1, cdnUrl, fileSize, duration);
            return VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
          }
          // Reached when no service could be started; the empty result sends the caller to the
          // original url.
          Logger.log("VideoProxyUtils.java", 0, 40, "MediaPlayerMgr", "OpenMediaPlayerByUrl: by original url == " + url);
        }
      }
      catch (Exception e) {}
    }
    return "";
  }
  
  /**
   * Stops the current task on cacheServiceType and resets its id to 0. It runs when a service is
   * up, or for playmode cache_video even without one.
   */
  public static void closeCacheTask(TVK_PlayerVideoInfo videoInfo)
  {
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue()
        && videoInfo != null && (downloadInit || videoInfo.getConfigMapValue("playmode", "").equals("cache_video")))
    {
      try
      {
        VideoProxyFactory.getPlayManager().stopPlay(cacheServiceType, cacheTaskId);
        cacheTaskId = 0;
      }
      catch (Throwable e)
      {
        Logger.printException("MediaPlayerMgr", e);
      }
    }
  }
  
  /**
   * Changes the current task's priority, only for playmode cache_extend_video with a running
   * service; failures are ignored.
   */
  public static void setCachePriority(TVK_PlayerVideoInfo videoInfo, int priority)
  {
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue() && videoInfo != null)
    {
      try
      {
        if (videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video") && downloadInit)
        {
          VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, priority);
        }
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Deinitializes the current type and clears downloadInit, so the next initCache or open call
   * starts the service again.
   */
  public static void releaseCache()
  {
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue())
    {
      try
      {
        if (downloadInit)
        {
          VideoProxyFactory.getPlayManager().deinitService(cacheServiceType);
          downloadInit = false;
        }
      }
      catch (Exception e) {}
    }
  }
  
  /**
   * Builds the address the player opens for a VOD result. That is a proxy URL for one file, a
   * CLIPMP4 XML document of proxy clip URLs for multi-clip videos, or url unchanged when no branch
   * applies or no service runs. Only a false is_shouq gives an empty string.
   */
  public static String openByVideoInfo(Context context, TVK_PlayerVideoInfo videoInfo, VideoInfo vodInfo, String url, TVK_IDownloadMgr.ICallBackListener listener)
  {
    if (MediaPlayerConfigBak.PlayerConfig.is_shouq.getValue().booleanValue())
    {
      try
      {
        int serviceType = MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
        String cacheDir = "";
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getConfigMapValue("cache_filedir", ""))
            && !TextUtils.isEmpty(videoInfo.getConfigMapValue("cache_servers_type", "")))
        {
          cacheDir = videoInfo.getConfigMapValue("cache_filedir", "");
          serviceType = MessageSender.toInt(videoInfo.getConfigMapValue("cache_servers_type", ""),
              MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue());
        }
        // Unlike openByUrl, the service is restarted whenever the type differs, and cacheDir,
        // possibly empty, is passed to initService.
        if (cacheServiceType != serviceType)
        {
          if (downloadInit)
          {
            VideoProxyFactory.getPlayManager().deinitService(cacheServiceType);
            downloadInit = false;
          }
          if (VideoProxyFactory.getPlayManager().initService(context, serviceType, cacheDir) == 0)
          {
            downloadInit = true;
            cacheServiceType = serviceType;
            VideoProxyFactory.getPlayManager().setCallback(cacheServiceType, listener);
          }
        }
        else if (!downloadInit)
        {
          File downloadDir = PlayerFileUtils.getCacheDir(context, MediaPlayerConfigBak.PlayerConfig.preload_download_folder.getValue());
          if (downloadDir != null && VideoProxyFactory.getPlayManager().initService(context, MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue(), downloadDir.getAbsolutePath()) == 0)
          {
            downloadInit = true;
            cacheServiceType = MediaPlayerConfigBak.PlayerConfig.cache_default_service_type.getValue().intValue();
            VideoProxyFactory.getPlayManager().setCallback(cacheServiceType, listener);
          }
        }
        if (downloadInit)
        {
          String fileName = "";
          int duration = 0;
          String definition = "";
          long fileSize;
          // Definition, size and duration come from vodInfo. Without it, size and duration stay 0
          // and the name ends in ".msd".
          if (vodInfo != null)
          {
            if (vodInfo.getCurDefinition() != null && !TextUtils.isEmpty(vodInfo.getCurDefinition().getmDefn()))
            {
              definition = vodInfo.getCurDefinition().getmDefn();
            }
            fileSize = vodInfo.getFileSize();
            duration = (int) vodInfo.getDuration();
          }
          else
          {
            fileSize = 0L;
          }
          // For example, vid "abc" with definition "shd" gives "abc.shd"; without videoInfo the
          // name stays empty.
          if (videoInfo != null)
          {
            if (!TextUtils.isEmpty(definition))
            {
              fileName = videoInfo.getVid() + "." + definition;
            }
            else
            {
              fileName = videoInfo.getVid() + ".msd";
            }
          }
          // In the cache play modes, a non-empty url that is not already XML is served as one clip
          // covering the whole file.
          if (videoInfo != null && (videoInfo.getConfigMapValue("playmode", "").equals("cache_video")
              || videoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video"))
              && !TextUtils.isEmpty(url) && !url.contains("<?xml"))
          {
            if (videoInfo != null && videoInfo.getConfigMapValue("keep_last_frame", "").equalsIgnoreCase("true"))
            {
              cacheTaskId = VideoProxyFactory.getPlayManager().startClipPlay(cacheServiceType, 1, fileName, true, 0);
              VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, 6);
              VideoProxyFactory.getPlayManager().setClipInfo(cacheTaskId, 1, url, fileSize, duration);
              url = VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
            }
            else
            {
              cacheTaskId = VideoProxyFactory.getPlayManager().startClipPlay(cacheServiceType, 1, fileName, true, 0);
              VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, 6);
              VideoProxyFactory.getPlayManager().setClipInfo(cacheTaskId, 1, url, fileSize, duration);
              url = VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
            }
          }
          else if (vodInfo != null && vodInfo.getSectionList() != null && vodInfo.getSectionList().size() > 0)
          {
            // Multi-clip video: register every clip, then describe them in a CLIPMP4 document.
            cacheTaskId = VideoProxyFactory.getPlayManager().startClipPlay(cacheServiceType, 1, fileName, true, 0);
            VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, 6);
            // Clips are numbered from 1. sectionList must have at least as many entries as
            // getClipUrls(); otherwise the exception is caught and url is returned unchanged,
            // since it is reassigned only after the document is finished.
            for (int i = 0; i < vodInfo.getClipUrls().length; i++)
            {
              VideoProxyFactory.getPlayManager().setClipInfo(cacheTaskId, i + 1, vodInfo.getClipUrls()[i],
                  vodInfo.getSectionList().get(i).getFileSize(),
                  (int) vodInfo.getSectionList().get(i).getDuration());
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            buffer.append("<CLIPMP4><VERSION>2</VERSION><CLIPSINFO>");
            for (int i = 0; i < vodInfo.getClipUrls().length; i++)
            {
              buffer.append("<CLIPINFO>");
              buffer.append("<DURATION>");
              // DURATION is getDuration() times 1,000,000, truncated to a long, so 12.5 becomes
              // 12500000.
              buffer.append(String.valueOf((long) (vodInfo.getSectionList().get(i).getDuration() * 1000.0 * 1000.0)));
              buffer.append("</DURATION>");
              buffer.append("<CLIPSIZE>");
              buffer.append(String.valueOf(vodInfo.getSectionList().get(i).getFileSize()));
              buffer.append("</CLIPSIZE>");
              buffer.append("<URL>");
              // Each entry points at the proxy address of that clip within the same task, so the
              // player fetches every clip through the cache.
              buffer.append("<![CDATA[" + VideoProxyFactory.getPlayManager().buildClipPlayUrl(cacheTaskId, i + 1) + "]]>");
              buffer.append("</URL>");
              buffer.append("</CLIPINFO>");
            }
            url = buffer.append("</CLIPSINFO></CLIPMP4>").toString();
          }
          else if (TextUtils.isEmpty(url) || !url.contains("<?xml"))
          {
            // Reached for an empty url, or for a non-XML url outside the cache modes. An XML url
            // with no sections skips all branches and is returned as is.
            cacheTaskId = VideoProxyFactory.getPlayManager().startClipPlay(cacheServiceType, 1, fileName, true, 0);
            VideoProxyFactory.getPlayManager().setPlayPriority(cacheServiceType, cacheTaskId, 6);
            VideoProxyFactory.getPlayManager().setClipInfo(cacheTaskId, 1, url, fileSize, duration);
            url = VideoProxyFactory.getPlayManager().buildPlayUrl(cacheTaskId);
          }
        }
      }
      catch (Throwable e)
      {
        Logger.printException("MediaPlayerMgr", e);
      }
    }
    else
    {
      // Without is_shouq the caller gets an empty string rather than its own url.
      url = "";
    }
    return url;
  }
  
  /**
   * Copies the known fields present in the JSON into costStat, which it mutates and which must not
   * be null, then returns seven cost values as decimal strings. errorCode and speedKBS go into
   * costStat but not into the result. Empty or malformed JSON leaves costStat unchanged, and the
   * properties still carry its current values.
   */
  public static Properties buildCostProperties(PlayerCostStat costStat, String json)
  {
    Properties properties = new Properties();
    try
    {
      if (!TextUtils.isEmpty(json))
      {
        JSONObject object = new JSONObject(json);
        // The has() check keeps a missing key from overwriting the earlier value with optLong's 0.
        if (object.has("httpRedirectCostMs")) {
          costStat.setHttpRedirectCostMs(object.optLong("httpRedirectCostMs"));
        }
        if (object.has("httpDNSCostMs")) {
          costStat.setHttpDnsCostMs(object.optLong("httpDNSCostMs"));
        }
        if (object.has("httpFirstRecvCostMs")) {
          costStat.setHttpFirstRecvCostMs(object.optLong("httpFirstRecvCostMs"));
        }
        if (object.has("errorCode")) {
          costStat.setErrorCode(object.optInt("errorCode"));
        }
        if (object.has("httpConnectCostMs")) {
          costStat.setHttpConnectCostMs(object.optLong("httpConnectCostMs"));
        }
        if (object.has("speedKBS")) {
          costStat.setSpeedKbs(object.optInt("speedKBS"));
        }
      }
    }
    catch (JSONException e)
    {
      Logger.printException("MediaPlayerMgr", e);
    }
    properties.put("vidtourlMS", String.valueOf(costStat.getVidToUrlMs()));
    properties.put("getmp4headerMS", String.valueOf(costStat.getMp4HeaderMs()));
    properties.put("cacheframeMS", String.valueOf(costStat.getCacheFrameMs()));
    properties.put("httpredirectMS", String.valueOf(costStat.getHttpRedirectCostMs()));
    properties.put("httpfirstrecvMS", String.valueOf(costStat.getHttpFirstRecvCostMs()));
    properties.put("httpconnectMS", String.valueOf(costStat.getHttpConnectCostMs()));
    properties.put("httpdnsMS", String.valueOf(costStat.getHttpDnsCostMs()));
    return properties;
  }
  
  /**
   * Passes the speed to the play manager only while a service is running; failures are ignored.
   */
  public static void setCacheSpeed(int speed)
  {
    if (downloadInit)
    {
      try
      {
        VideoProxyFactory.getPlayManager().setSpeed(speed);
      }
      catch (Exception e) {}
    }
  }
}
