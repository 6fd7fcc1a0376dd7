/*
 * Wraps a native player, reached through PlayerNativeWrapper, behind the IPlayerBase interface and
 * tracks its progress in mPlayerState. openByUrl gets a native player id, replays stored settings
 * and starts asynchronous preparation. Native events arrive in mSelfDevelopedPlayerCB and are
 * queued to EventHandler on a pooled thread, where they move the state and reach the
 * PlayerCallback as translated event codes. start works only after the prepared event, and it
 * waits for the view's surface when that surface is not ready. Completion, errors and the
 * self-scheduled prepare and buffering timeouts end in reset, which releases the native id, the
 * thread and the view.
 */
package com.tencent.qqlive.mediaplayer.player.selfdeveloped;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Client calls run on the caller's thread while native events run on the handler thread; both read
 * and change mPlayerState and the other fields, and startOrResume is the only synchronized method.
 */
public class SelfPlayerAdapter
  implements IPlayerBase
{
  /**
   * Kept for the hardware-decoding checks made in openByUrl and checkHwSupport.
   */
  private Context context = null;
  /**
   * Created on the first openByUrl from a pooled handler thread and cleared by reset. Every native
   * event, both timeouts and stopAsync run through it, and stopAsync does nothing while it is
   * null.
   */
  private EventHandler eventHandler;
  /**
   * Lets event 12 reach the callback only once per adapter, because reset does not clear it.
   */
  private boolean firstFrameNotified = false;
  /**
   * Last accepted playback position. It starts at -1, openByUrl sets it to the requested start
   * position, and it is returned whenever the native player is not asked or gives no usable value.
   */
  private long lastPosition = -1L;
  /**
   * applyExtraParameters sends key 57 only when this is positive.
   */
  private int lowLatencyFlag = 0;
  private HandlerThread mHandlerThread = null;
  /**
   * Set when start is called before the surface is ready; onSurfaceCreated clears it and performs
   * the deferred startOrResume.
   */
  private boolean mIsNeedStart = false;
  /**
   * Set by setVideoView when the new view's surface is not ready, so onSurfaceCreated attaches the
   * surface later; a pending start takes precedence over it.
   */
  private boolean mIsNeedUpdateView = false;
  /**
   * Set by onNetworkState on an "offline" notice and cleared only by reset. While it is set,
   * checkSoftDecode accepts HEVC without the decode-level comparison.
   */
  private boolean mOfflineDownload_pause = false;
  /**
   * Extra parameters by key, created lazily. A later call with the same key replaces the earlier
   * entry. Entries survive reset and are replayed onto each new native player id by
   * applyExtraParameters.
   */
  private SparseArray<ExtraParam> mParams;
  /**
   * Native player id from InitPlayer. The setters forward to native code only while it is
   * positive; otherwise they just store the value for replay.
   */
  private int mPlayerId = 0;
  /**
   * Playback state. The code moves it from 10001 (construction and reset) to 10002 in openByUrl,
   * to 10003 on the prepared event, to 10004 on start or resume and to 10005 on pause. It becomes
   * 10006 on stop, completion or errors, after which reset normally returns it to 10001.
   */
  private int mPlayerState = 10001;
  /**
   * Obtained in the constructor and set to null by reset. After that, methods that test for null
   * become no-ops or return their defaults.
   */
  private PlayerNativeWrapper mPlayerWrapper = null;
  /**
   * Registered on a view only while its surface is not ready. On surface creation it performs
   * whichever action was deferred: a start first, otherwise a surface update.
   */
  private IVideoViewBase.IVideoViewCallBack mVideoViewCallBack = new IVideoViewBase.IVideoViewCallBack()
  {
    @Override
    public void onSurfaceCreated(Object paramAnonymousObject)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "onSurfaceCreated, mIsNeedStart: " + SelfPlayerAdapter.this.mIsNeedStart + ", isNeedUpdateView: " + SelfPlayerAdapter.this.mIsNeedUpdateView);
      if (SelfPlayerAdapter.this.mIsNeedStart)
      {
        SelfPlayerAdapter.this.mIsNeedStart = false;
        try
        {
          // startOrResume throws on a native start or resume failure; here that is only logged, so
          // a deferred start that fails leaves the state unchanged and raises no event.
          SelfPlayerAdapter.this.startOrResume();
        }
        catch (Exception localException)
        {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr", localException.toString());
        }
      }
      else if (SelfPlayerAdapter.this.mIsNeedUpdateView)
      {
        SelfPlayerAdapter.this.mIsNeedUpdateView = false;
        // The update is skipped once reset has cleared the wrapper.
        if (SelfPlayerAdapter.this.mPlayerWrapper != null) {
          SelfPlayerAdapter.this.updateVideoView(SelfPlayerAdapter.this.mVideoView);
        }
      }
    }
    
    @Override
    public void onSurfaceDestory(Object paramAnonymousObject) {}
    
    @Override
    public void onSurfaceChanged(Object paramAnonymousObject) {}
    
    @Override
    public void onVideoViewSize(int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4) {}
  };
  /**
   * Receives calls from the native player. Events are handed to EventHandler, while media data and
   * the decrypt I/O requests go straight to the PlayerCallback on the calling thread. Those
   * requests get defaults once reset has cleared the callback.
   */
  IPlayerNativeCallBack mSelfDevelopedPlayerCB = new IPlayerNativeCallBack()
  {
    @Override
    public void onEvent(int paramAnonymousInt, byte[] paramAnonymousArrayOfByte, long paramAnonymousLong1, long paramAnonymousLong2)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "mNativeCallback, id: " + paramAnonymousInt + ", param1: " + paramAnonymousLong1 + ", param2: " + paramAnonymousLong2);
      // native events are handled on the adapter's own handler thread
      MessageSender.sendMessage(SelfPlayerAdapter.this.eventHandler, paramAnonymousInt, (int)paramAnonymousLong1, (int)paramAnonymousLong2, paramAnonymousArrayOfByte);
    }
    
    @Override
    public void onVideoData_YUV(byte[] paramAnonymousArrayOfByte1, byte[] paramAnonymousArrayOfByte2, byte[] paramAnonymousArrayOfByte3, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4, int paramAnonymousInt5, long paramAnonymousLong)
    {
      if (SelfPlayerAdapter.this.playerCallback != null) {
        // Only the third, fourth and fifth int arguments are passed on; the first two are dropped.
        SelfPlayerAdapter.this.playerCallback.onVideoDataYUV(paramAnonymousArrayOfByte1, paramAnonymousArrayOfByte2, paramAnonymousArrayOfByte3, paramAnonymousInt3, paramAnonymousInt4, paramAnonymousInt5, paramAnonymousLong);
      }
    }
    
    @Override
    public void onVideoData_RGB(byte[] paramAnonymousArrayOfByte, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3, int paramAnonymousInt4, long paramAnonymousLong)
    {
      if (SelfPlayerAdapter.this.playerCallback != null) {
        // The third int argument is dropped; the others are passed in order.
        SelfPlayerAdapter.this.playerCallback.onVideoDataRGB(paramAnonymousArrayOfByte, paramAnonymousInt1, paramAnonymousInt2, paramAnonymousInt4, paramAnonymousLong);
      }
    }
    
    @Override
    public void onAudioData(byte[] paramAnonymousArrayOfByte, int paramAnonymousInt1, int paramAnonymousInt2, long paramAnonymousLong)
    {
      if (SelfPlayerAdapter.this.playerCallback != null) {
        SelfPlayerAdapter.this.playerCallback.onAudioData(paramAnonymousArrayOfByte, paramAnonymousInt1, paramAnonymousInt2, paramAnonymousLong);
      }
    }
    
    @Override
    public void onSubtitleData(byte[] paramAnonymousArrayOfByte1, int paramAnonymousInt1, int paramAnonymousInt2, byte[] paramAnonymousArrayOfByte2, int paramAnonymousInt3) {}
    
    @Override
    public long decryptIOOpen(String paramAnonymousString)
    {
      if (SelfPlayerAdapter.this.playerCallback != null) {
        return SelfPlayerAdapter.this.playerCallback.decryptIOOpen(paramAnonymousString);
      }
      // Open, read and close all answer -1 when no callback is set, which is always the case after
      // reset.
      return -1L;
    }
    
    @Override
    public long decryptIORead(String paramAnonymousString, byte[] paramAnonymousArrayOfByte, int paramAnonymousInt, long paramAnonymousLong)
    {
      if (SelfPlayerAdapter.this.playerCallback != null) {
        return SelfPlayerAdapter.this.playerCallback.decryptIORead(paramAnonymousString, paramAnonymousArrayOfByte, paramAnonymousInt, paramAnonymousLong);
      }
      return -1L;
    }
    
    @Override
    public long decryptIOClose(String paramAnonymousString)
    {
      if (SelfPlayerAdapter.this.playerCallback != null) {
        return SelfPlayerAdapter.this.playerCallback.decryptIOClose(paramAnonymousString);
      }
      return -1L;
    }
  };
  private IVideoViewBase mVideoView;
  private int mVideoHeight = 0;
  private int mVideoWidth = 0;
  private Map<String, String> mheaders = null;
  /**
   * Loop bounds and the enable flag are stored by setLoopback and survive reset;
   * applyExtraParameters replays them only while looping is enabled.
   */
  private long mloopEndPosition = 0L;
  private boolean mloopEnable = false;
  private long mloopStartPosition = 0L;
  private boolean muted = false;
  /**
   * Cached duration, filled by the prepared event and by getDuration and the seek methods while it
   * is zero; reset does not clear it.
   */
  private long nDuration = 0L;
  private IPlayerBase.PlayerCallback playerCallback;
  private float playerSpeed = 1.0F;
  /**
   * Delay for the prepare-timeout message 63 scheduled in openByUrl. It starts from a config value
   * and can be replaced through setExtraIntParameter.
   */
  private int prepareTimeout = MediaPlayerConfigBak.PlayerConfig.selfplayer_onprepared_timeout_1080p.getValue().intValue();
  private boolean skipDecoderCheck = false;
  private boolean skipDecoderCheckStrict = false;
  /**
   * Updated from the second argument of event 30. getVideoType returns 3 only when this is 1, so
   * the initial 6 reports 2.
   */
  private int videoDecMode = 6;
  /**
   * Chooses the key 32 and 62 values in applyExtraParameters and decides whether initDecoder sends
   * decoder settings at all; reset returns it to 0.
   */
  private int videoMode = 0;
  private float volumeGain = 1.0F;
  
  // Forwards an event to the player callback, swallowing anything it throws.
  static void notifyEvent(SelfPlayerAdapter paramAdapter, int paramInt1, int paramInt2, int paramInt3, Object paramObject)
  {
    // Catching Throwable keeps an exception thrown by the callback from escaping into
    // EventHandler.handleMessage, so the rest of each case, such as reset, still runs.
    try
    {
      if (paramAdapter.playerCallback != null) {
        paramAdapter.playerCallback.onEvent(paramInt1, paramInt2, paramInt3, paramObject);
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.logException("MediaPlayerMgr", localThrowable);
    }
  }
  
  /**
   * Fails fast: a null callback throws NullPointerException and a missing native instance throws
   * Exception. A constructed adapter therefore starts in state 10001 with both a wrapper and a
   * callback.
   */
  public SelfPlayerAdapter(Context paramContext, IPlayerBase.PlayerCallback paramPlayerCallback, IVideoViewBase paramIVideoViewBase)
    throws Exception
  {
    if (paramPlayerCallback == null)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "SelfDevelopedMediaPlayer cb is null");
      throw new NullPointerException("cb is null");
    }
    this.mPlayerWrapper = PlayerNativeWrapper.GetPlayerInstance(paramContext);
    if (this.mPlayerWrapper == null) {
      throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
    }
    this.playerCallback = paramPlayerCallback;
    this.mVideoView = paramIVideoViewBase;
    this.context = paramContext;
    this.mPlayerState = 10001;
    this.mOfflineDownload_pause = false;
  }
  
  @Override
  public void setExtraIntParameter(int paramInt1, int paramInt2)
  {
    // key 46 sets the prepare timeout instead of a native parameter
    if (paramInt1 == 46) {
      this.prepareTimeout = paramInt2;
    } else {
      // Any other key is stored with both long arguments set to zero and forwarded exactly as
      // setExtraParameter does.
      setExtraParameter(paramInt1, paramInt2, 0L, 0L);
    }
  }
  
  @Override
  public void setExtraParameter(int paramInt1, int paramInt2, long paramLong1, long paramLong2)
  {
    // The value is stored even before open so applyExtraParameters can replay it; it is forwarded
    // at once only when a native player id exists.
    if (this.mParams == null) {
      this.mParams = new SparseArray<>();
    }
    ExtraParam localExtraParam = new ExtraParam(paramInt2, paramLong1, paramLong2);
    this.mParams.put(paramInt1, localExtraParam);
    if ((this.mPlayerWrapper != null) && (this.mPlayerId > 0)) {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, paramInt1, paramInt2, paramLong1, paramLong2);
    }
  }
  
  @Override
  public void setVideoMode(int paramInt)
  {
    this.videoMode = paramInt;
  }
  
  @Override
  public void openUrl(String paramString, String[] paramArrayOfString, long paramLong1, long paramLong2)
    throws Exception
  {
    // The final setDataSource flag is always false on this path.
    openByUrl(paramString, paramArrayOfString, paramLong1, paramLong2, false);
  }
  
  /**
   * Opening is allowed only from 10001 or 10006. Each failure path calls reset before throwing, so
   * a failed open releases the native id and the handler thread and leaves the wrapper null.
   */
  public void openByUrl(String paramString, String[] paramArrayOfString, long paramLong1, long paramLong2, boolean paramBoolean)
    throws Exception
  {
    if ((this.mPlayerState != 10001) && (this.mPlayerState != 10006))
    {
      reset();
      throw new Exception("player error state: " + this.mPlayerState);
    }
    if (TextUtils.isEmpty(paramString))
    {
      reset();
      throw new Exception("url is null");
    }
    // The handler thread is taken from the pool once and reused across opens until reset returns
    // it.
    if (this.mHandlerThread == null)
    {
      try
      {
        this.mHandlerThread = HandlerThreadPool.getInstance().obtainThread("TVK_SelfMediaPlayerAdapter");
        this.eventHandler = new EventHandler(this.mHandlerThread.getLooper());
      }
      catch (Throwable localThrowable)
      {
        reset();
        throw new Exception("thread start failed");
      }
    }
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "OpenPlayerByURL enter");
    this.mPlayerState = 10002;
    // Seeding lastPosition with the start position makes getCurrentPosition report it until the
    // native player can answer.
    this.lastPosition = paramLong1;
    // A string starting with an XML declaration selects init mode 2. Otherwise a stored extra
    // parameter 3 with type 5 selects mode 4, and anything else, including no stored entry,
    // selects mode 1.
    if (paramString.startsWith("<?xml"))
    {
      this.mPlayerId = this.mPlayerWrapper.InitPlayer(this.mSelfDevelopedPlayerCB, 2);
    }
    else
    {
      ExtraParam localExtraParam = this.mParams != null ? this.mParams.get(3) : null;
      int i;
      if (localExtraParam == null) {
        i = 0;
      } else {
        i = localExtraParam.type;
      }
      if (i == 5) {
        this.mPlayerId = this.mPlayerWrapper.InitPlayer(this.mSelfDevelopedPlayerCB, 4);
      } else {
        this.mPlayerId = this.mPlayerWrapper.InitPlayer(this.mSelfDevelopedPlayerCB, 1);
      }
    }
    // Only a negative id counts as failure here.
    if (this.mPlayerId < 0)
    {
      reset();
      throw new Exception("apply player id failed, may be so error !!");
    }
    // Stored settings are replayed onto the new id before the data source is set and preparation
    // begins.
    applyExtraParameters();
    this.mPlayerWrapper.setDataSource(this.mPlayerId, paramString, paramArrayOfString, paramBoolean);
    // Start and end positions are sent only when at least one is positive; for example, 0 and 0
    // skips the call.
    if ((paramLong1 > 0L) || (paramLong2 > 0L)) {
      this.mPlayerWrapper.setStartAndEndPosition(this.mPlayerId, paramLong1, paramLong2);
    }
    // Scheduling the timeout before prepareAsync means a prepared event that arrives quickly still
    // finds message 63 to cancel. The earlier removal keeps only one timeout pending.
    if (CaptureSupport.enableTimeoutCheck)
    {
      if (this.eventHandler != null) {
        this.eventHandler.removeMessages(63);
      }
      MessageSender.sendMessageDelayed(this.eventHandler, 63, 0, 0, null, this.prepareTimeout);
    }
    // Any non-zero return from prepareAsync is treated as failure.
    if (this.mPlayerWrapper.prepareAsync(this.mPlayerId) != 0)
    {
      reset();
      throw new Exception("prepareAsync failed!!");
    }
    // Codec information is loaded only when hardware decoding is enabled, which is the same
    // condition checkHwSupport tests before it calls CodecSupport.isSupported.
    if (CaptureSupport.isHwDecodeEnabled(this.context)) {
      CodecSupport.loadCodecInfo();
    }
  }
  
  @Override
  public void switchDefForUrl(String paramString, String[] paramArrayOfString)
  {
    // The source is forwarded in any state, without the state checks that openByUrl applies.
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "switchDefForURL, state: " + this.mPlayerState);
    if (this.mPlayerWrapper != null) {
      this.mPlayerWrapper.switchDefDataSource(this.mPlayerId, paramString, paramArrayOfString);
    }
  }
  
  @Override
  public void setVideoView(IVideoViewBase paramIVideoViewBase)
  {
    // The callback is removed from the old view first, so a surface event there can no longer
    // trigger a pending start or update.
    if (this.mVideoView != null) {
      this.mVideoView.removeViewCallBack(this.mVideoViewCallBack);
    }
    this.mVideoView = paramIVideoViewBase;
    // Without a wrapper only the field changes. A null view reaches updateVideoView, which
    // detaches the native surface.
    if (this.mPlayerWrapper != null)
    {
      if (this.mVideoView != null)
      {
        applyViewSize(this.mVideoView);
        // When the surface is not ready, the update waits for onSurfaceCreated through
        // mIsNeedUpdateView.
        if (!this.mVideoView.isSurfaceReady())
        {
          this.mIsNeedUpdateView = true;
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "updateVideoView, surface not ready, so wait, : " + this.mPlayerState);
          this.mVideoView.addViewCallBack(this.mVideoViewCallBack);
        }
        else
        {
          updateVideoView(this.mVideoView);
        }
      }
      else
      {
        updateVideoView(this.mVideoView);
      }
    }
  }
  
  /**
   * Requires a valid mPlayerId. Stored parameters are replayed first, so the fixed settings sent
   * afterwards win for any key they share; a stored key 32 entry, for example, is replaced by the
   * value based on videoMode.
   */
  private void applyExtraParameters()
  {
    if ((this.mParams != null) && (this.mParams.size() > 0)) {
      for (int i = 0; i < this.mParams.size(); i++)
      {
        int j = this.mParams.keyAt(i);
        ExtraParam localExtraParam = this.mParams.get(j);
        if (localExtraParam != null) {
          this.mPlayerWrapper.setExtraParameters(this.mPlayerId, j, localExtraParam.type, localExtraParam.param1, localExtraParam.param2);
        }
      }
    }
    // videoMode 1 and 2 both send key 62 with 4 and differ only in the key 32 value, 3 versus 2.
    // Any other mode sends only key 32 with 2.
    if (this.videoMode == 1)
    {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 62, 4, 0L, 0L);
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 32, 3, 0L, 0L);
    }
    else if (this.videoMode == 2)
    {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 62, 4, 0L, 0L);
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 32, 2, 0L, 0L);
    }
    else
    {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 32, 2, 0L, 0L);
    }
    if (this.lowLatencyFlag > 0) {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 57, 1, 0L, 0L);
    }
    if (MediaPlayerConfigBak.PlayerConfig.enable_multi_decode_thread.getValue().booleanValue()) {
      // Key 18 receives the CPU core count when multi-thread decoding is enabled in the config.
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 18, DeviceInfo.getCpuCoreCount(), 0L, 0L);
    }
    // Both config values must be positive. The interval is multiplied by 1000, so a configured 2
    // is sent as 2000.
    if ((MediaPlayerConfigBak.PlayerConfig.skip_max_frame.getValue().intValue() > 0) && (MediaPlayerConfigBak.PlayerConfig.skip_internal_time.getValue().intValue() > 0))
    {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 64, 0, MediaPlayerConfigBak.PlayerConfig.skip_internal_time.getValue().intValue() * 1000, 0L);
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 63, MediaPlayerConfigBak.PlayerConfig.skip_max_frame.getValue().intValue(), 0L, 0L);
    }
    // Key 67 is always sent: its int value is 1 or 0 for the cache switch, and it carries the
    // configured maximum cache size in both cases.
    if (MediaPlayerConfigBak.PlayerConfig.enable_ffmpeg_cache.getValue().booleanValue()) {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 67, 1, MediaPlayerConfigBak.PlayerConfig.max_cache_size_byte.getValue().intValue(), 0L);
    } else {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 67, 0, MediaPlayerConfigBak.PlayerConfig.max_cache_size_byte.getValue().intValue(), 0L);
    }
    // Each header goes to the native player as its own key 33 string parameter.
    if ((this.mPlayerWrapper != null) && (this.mheaders != null) && (this.mheaders.size() > 0)) {
      for (Map.Entry<String, String> localEntry : this.mheaders.entrySet())
      {
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "header : key ==" + localEntry.getKey().toString() + "::value==" + localEntry.getValue().toString());
        this.mPlayerWrapper.setExtraStringParam(this.mPlayerId, 33, localEntry.getKey().toString(), localEntry.getValue().toString(), "", "");
      }
    }
    // Speed, mute, gain and looping set before open, or kept from an earlier session, reach the
    // native player here; default values are not sent.
    if (this.playerSpeed != 1.0F) {
      this.mPlayerWrapper.setPlaySpeedRatio(this.mPlayerId, this.playerSpeed);
    }
    if (this.muted) {
      this.mPlayerWrapper.setAudioOutputMute(this.mPlayerId, this.muted);
    }
    if (this.volumeGain != 1.0F) {
      this.mPlayerWrapper.setAudioVolumeGain(this.mPlayerId, this.volumeGain);
    }
    if (this.mloopEnable) {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 17, this.mloopEnable ? 1 : 0, this.mloopStartPosition, this.mloopEndPosition);
    }
  }
  
  @Override
  public void SetRenderTarget(Object paramObject) {}
  
  /**
   * Needs a state above 10002, which means the prepared event has been handled; earlier calls
   * throw. When the view's surface is not ready, the call returns normally and the start happens
   * later from onSurfaceCreated, where failures are only logged.
   */
  @Override
  public void start()
    throws Exception
  {
    if (this.mPlayerState <= 10002)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "Start failed, state error: " + this.mPlayerState);
      throw new Exception("Start failed, state error: " + this.mPlayerState);
    }
    if ((this.mVideoView != null) && (!this.mVideoView.isSurfaceReady()))
    {
      this.mIsNeedStart = true;
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "start, surface not ready, so wait, : " + this.mPlayerState);
      this.mVideoView.addViewCallBack(this.mVideoViewCallBack);
      return;
    }
    startOrResume();
  }
  
  /**
   * Synchronized because it runs both from start and from the surface callback. From 10003 it
   * configures decoding, sizes the view and starts; from 10005 it resumes. In any other state,
   * including 10004, it only logs. A non-zero native return throws and leaves the state unchanged.
   */
  private synchronized void startOrResume()
    throws Exception
  {
    if (this.mPlayerState == 10003)
    {
      // The result of initDecoder is not checked. It runs before the native start so the surface
      // and decoder parameters are set first.
      initDecoder();
      applyViewSize(this.mVideoView);
      if (this.mPlayerWrapper.start(this.mPlayerId) != 0) {
        throw new Exception("start failed!!");
      }
      this.mPlayerState = 10004;
    }
    else if (this.mPlayerState != 10005)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "Resume, state error, state: " + this.mPlayerState);
    }
    else
    {
      if (this.mPlayerWrapper.resume(this.mPlayerId) != 0) {
        throw new Exception("Resume failed!!");
      }
      this.mPlayerState = 10004;
    }
  }
  
  /**
   * Acts only in 10004. A negative native result or an exception leaves the state at 10004. On
   * success the buffering timeout 61 is cancelled, so a pause during buffering does not end in the
   * buffering-timeout stop.
   */
  @Override
  public void pause()
  {
    if (this.mPlayerState == 10004)
    {
      int i;
      try
      {
        i = this.mPlayerWrapper.pause(this.mPlayerId);
        if (i < 0)
        {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "pause, fail, ret= " + i);
          return;
        }
      }
      catch (Throwable localThrowable)
      {
        Logger.logException("MediaPlayerMgr", localThrowable);
        return;
      }
      this.mPlayerState = 10005;
      if ((this.eventHandler != null) && (CaptureSupport.enableTimeoutCheck)) {
        this.eventHandler.removeMessages(61);
      }
    }
  }
  
  @Override
  public void stop()
  {
    stopPlayer();
  }
  
  /**
   * Runs stopPlayer on the handler thread after any messages already queued, and discards its
   * exceptions, including the IllegalStateException for a player that is already stopped. Does
   * nothing when no handler exists.
   */
  @Override
  public void stopAsync()
  {
    if (this.eventHandler != null) {
      this.eventHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          try
          {
            SelfPlayerAdapter.this.stopPlayer();
          }
          catch (Exception localException) {}
        }
      });
    }
  }
  
  /**
   * Throws in 10001 and 10006, so a second stop fails. The state stays at 10006 only briefly,
   * because reset then sets 10001 and releases the native id, the thread and the view.
   */
  private void stopPlayer()
  {
    if ((this.mPlayerState == 10006) || (this.mPlayerState == 10001)) {
      throw new IllegalStateException("stop, error state: " + this.mPlayerState);
    }
    this.mPlayerState = 10006;
    this.mPlayerWrapper.stop(this.mPlayerId);
    reset();
  }
  
  /**
   * Allowed in 10003, 10004 and 10005; other states throw IllegalStateException. A negative native
   * result is only logged and raises no event; completion is reported later through event 2. The
   * duration is fetched first if it is not yet cached.
   */
  @Override
  public void seekTo(int paramInt1, int paramInt2)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "In selfplayer SeekTo, value= " + paramInt1 + " mode= " + paramInt2 + ", mState = " + this.mPlayerState);
    if (this.nDuration == 0L) {
      this.nDuration = this.mPlayerWrapper.getDuration(this.mPlayerId);
    }
    int i = this.mPlayerState;
    if ((this.mPlayerState == 10004) || (this.mPlayerState == 10005) || (this.mPlayerState == 10003))
    {
      int j = this.mPlayerWrapper.seekTo(this.mPlayerId, paramInt1, paramInt2);
      if (j < 0)
      {
        this.mPlayerState = i;
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "seekTo, fail, ret= " + j);
      }
      return;
    }
    throw new IllegalStateException("error state: " + this.mPlayerState);
  }
  
  /**
   * Follows the same state rules and failure handling as seekTo.
   */
  @Override
  public void seekToNextClip()
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "In selfplayer seekToNextClip, mState = " + this.mPlayerState);
    if (this.nDuration == 0L) {
      this.nDuration = this.mPlayerWrapper.getDuration(this.mPlayerId);
    }
    int i = this.mPlayerState;
    if ((this.mPlayerState == 10004) || (this.mPlayerState == 10005) || (this.mPlayerState == 10003))
    {
      if (this.mPlayerWrapper != null)
      {
        int j = this.mPlayerWrapper.seekToNextClip(this.mPlayerId);
        if (j < 0)
        {
          this.mPlayerState = i;
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "seekToNextClip, fail, ret= " + j);
        }
      }
      return;
    }
    throw new IllegalStateException("error state: " + this.mPlayerState);
  }
  
  /**
   * The speed is stored for replay even when no player exists; in that case -1 is returned instead
   * of the native result.
   */
  @Override
  public int setPlaySpeedRatio(float paramFloat)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "setPlaySpeedRatio:" + paramFloat);
    this.playerSpeed = paramFloat;
    if ((this.mPlayerWrapper != null) && (this.mPlayerId > 0)) {
      return this.mPlayerWrapper.setPlaySpeedRatio(this.mPlayerId, paramFloat);
    }
    return -1;
  }
  
  /**
   * Once the cached value is positive, it is returned in every state. Otherwise the native player
   * is asked only in 10003 to 10005, and other states report 0. A zero answer is not cached, so
   * the next call asks again.
   */
  @Override
  public long getDuration()
  {
    if (this.nDuration > 0L) {
      return this.nDuration;
    }
    if ((this.mPlayerState != 10001) && (this.mPlayerState != 10002) && (this.mPlayerState != 10006))
    {
      if (this.mPlayerWrapper != null) {
        this.nDuration = this.mPlayerWrapper.getDuration(this.mPlayerId);
      }
      return this.nDuration;
    }
    this.nDuration = 0L;
    return this.nDuration;
  }
  
  /**
   * Returns lastPosition without asking the native player in 10001, 10002, 10003 and 10006. A
   * negative native value or a thrown error also returns the previous lastPosition. A position
   * above a known duration is logged.
   */
  @Override
  public long getCurrentPosition()
  {
    long l2 = -1L;
    try
    {
      if ((this.mPlayerWrapper == null) || (this.mPlayerState == 10001) || (this.mPlayerState == 10002) || (this.mPlayerState == 10006) || (this.mPlayerState == 10003)) {
        return this.lastPosition;
      }
      long l1 = this.mPlayerWrapper.getCurrentPosition(this.mPlayerId);
      l2 = l1;
      if (l1 >= 0L) {
        this.lastPosition = l1;
      }
    }
    catch (Throwable localThrowable) {}
    if ((l2 > this.nDuration) && (this.nDuration > 0L))
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "getCurrentPostion, postion Error=" + l2 + ", use lastpostion: " + this.lastPosition + ", duration: " + this.nDuration);
      return this.lastPosition;
    }
    if (l2 >= 0L) {
      this.lastPosition = l2;
    }
    return this.lastPosition;
  }
  
  /**
   * Returns an empty string instead of querying when no wrapper exists.
   */
  @Override
  public String getHlsTagInfo(String paramString)
  {
    if (this.mPlayerWrapper != null) {
      return this.mPlayerWrapper.getHlsTagInfo(this.mPlayerId, paramString);
    }
    return "";
  }
  
  /**
   * Reports 0 without a wrapper; getBufferPercent adds this to the current position.
   */
  @Override
  public long getBufferLength()
  {
    if (this.mPlayerWrapper != null) {
      return this.mPlayerWrapper.getPlayerBufferLen(this.mPlayerId);
    }
    return 0L;
  }
  
  @Override
  public int getPlayingSliceNo()
  {
    if (this.mPlayerWrapper != null) {
      return this.mPlayerWrapper.getPlayingSliceNO(this.mPlayerId);
    }
    return 0;
  }
  
  /**
   * Without a wrapper the answer is 0, the same value a native 0 would give.
   */
  @Override
  public int getLastErrNo()
  {
    if (this.mPlayerWrapper != null) {
      return this.mPlayerWrapper.getLastErrNO(this.mPlayerId);
    }
    return 0;
  }
  
  /**
   * Width and height come from the prepared event and from size-change event 3; both stay 0 before
   * preparation.
   */
  @Override
  public int getVideoWidth()
  {
    return this.mVideoWidth;
  }
  
  @Override
  public int getVideoHeight()
  {
    return this.mVideoHeight;
  }
  
  /**
   * Only 10004 counts as playing, so a start that is waiting for the surface still reports false.
   */
  @Override
  public boolean getIsplaying()
  {
    return this.mPlayerState == 10004;
  }
  
  @Override
  public boolean isPaused()
  {
    return 10005 == this.mPlayerState;
  }
  
  @Override
  public int getVideoType()
  {
    if (this.videoDecMode == 1) {
      return 3;
    }
    return 2;
  }
  
  /**
   * Returns the state to 10001 and releases the native id, the handler thread, the view callback
   * and the view. It drops the wrapper and the callback, so no further events reach the caller.
   * Stored parameters, headers, speed, mute, gain, loop settings, lastPosition, nDuration and
   * firstFrameNotified are kept; only the decoder-check flags, videoMode and the offline flag are
   * cleared.
   */
  private void reset()
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "Reset ");
    this.mPlayerState = 10001;
    if (this.mPlayerWrapper != null) {
      this.mPlayerWrapper.unInitPlayer(this.mPlayerId);
    }
    this.mPlayerWrapper = null;
    this.playerCallback = null;
    this.mIsNeedStart = false;
    // Errors while releasing are swallowed so the fields below are still reset.
    try
    {
      if (this.mHandlerThread != null)
      {
        HandlerThreadPool.getInstance().recycleThread(this.mHandlerThread, this.eventHandler);
        this.mHandlerThread = null;
      }
      if (this.eventHandler != null) {
        this.eventHandler = null;
      }
      if (this.mVideoView != null)
      {
        this.mVideoView.removeViewCallBack(this.mVideoViewCallBack);
        this.mVideoView = null;
      }
    }
    catch (Throwable localThrowable) {}
    this.skipDecoderCheck = false;
    this.skipDecoderCheckStrict = false;
    this.videoMode = 0;
    this.mOfflineDownload_pause = false;
  }
  
  @Override
  public void setSkipDecoderCheck(boolean paramBoolean)
  {
    this.skipDecoderCheck = paramBoolean;
  }
  
  @Override
  public void setSkipDecoderCheckStrict(boolean paramBoolean)
  {
    this.skipDecoderCheckStrict = paramBoolean;
  }
  
  /**
   * Buffered length plus position, as a truncated percentage of duration. For example, 5000
   * buffered at position 20000 of 100000 gives 2500000 / 100000 = 25. A zero duration gives 0, and
   * there is no upper clamp.
   */
  @Override
  public int getBufferPercent()
  {
    long l2 = getBufferLength() + getCurrentPosition();
    long l1 = getDuration();
    if (l1 != 0L) {
      return (int)((double)(100L * l2) / l1);
    }
    return 0;
  }
  
  /**
   * Stored for replay; always reports true, whether or not a wrapper exists.
   */
  @Override
  public boolean setAudioOutputMute(boolean paramBoolean)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "setOutputMute: " + paramBoolean);
    this.muted = paramBoolean;
    if (this.mPlayerWrapper != null) {
      this.mPlayerWrapper.setAudioOutputMute(this.mPlayerId, paramBoolean);
    }
    return true;
  }
  
  /**
   * Stored for replay by applyExtraParameters and forwarded only when a wrapper exists.
   */
  @Override
  public void setAudioGainRatio(float paramFloat)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "setAudioGainRatio: " + paramFloat);
    this.volumeGain = paramFloat;
    if (this.mPlayerWrapper != null) {
      this.mPlayerWrapper.setAudioVolumeGain(this.mPlayerId, paramFloat);
    }
  }
  
  /**
   * The loop bounds are stored and sent as key 17 with 1 or 0. Without a wrapper the call throws
   * and the error is only logged; a later open applies the stored values only if looping is
   * enabled.
   */
  @Override
  public void setLoopback(boolean paramBoolean, long paramLong1, long paramLong2)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "setLoopback:" + paramBoolean + "loopStartPosition:" + paramLong1 + "loopEndPosition:" + paramLong2);
    this.mloopStartPosition = paramLong1;
    this.mloopEndPosition = paramLong2;
    this.mloopEnable = paramBoolean;
    try
    {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 17, paramBoolean ? 1 : 0, paramLong1, paramLong2);
    }
    catch (Exception localException)
    {
      Logger.logException("MediaPlayerMgr", localException);
    }
  }
  
  @Override
  public boolean getOutputMute()
  {
    return this.muted;
  }
  
  /**
   * Decodes the native bytes as UTF-8 and trims them. Returns null without a wrapper, without data
   * or on failure, and may return an empty string.
   */
  @Override
  public String getStreamDumpInfo2()
  {
    String str = null;
    if (this.mPlayerWrapper != null) {
      try
      {
        byte[] arrayOfByte = this.mPlayerWrapper.getStreamDumpInfo(this.mPlayerId);
        if (arrayOfByte != null)
        {
          str = new String(arrayOfByte, "UTF-8").trim();
          if (!TextUtils.isEmpty(str)) {
            Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "getStreamDumpInfo()=" + str);
          }
        }
      }
      catch (Throwable localThrowable)
      {
        Logger.logException("MediaPlayerMgr", localThrowable);
      }
    }
    return str;
  }
  
  @Override
  public void setStartPosition(long paramLong) {}
  
  @Override
  public void onSeekPerformed(int paramInt1, int paramInt2) {}
  
  @Override
  public void setHeaders(Map<String, String> paramMap)
  {
    this.mheaders = paramMap;
  }
  
  /**
   * Reads key 65. Zero, negative values and any failure, including a missing wrapper, all become
   * 0.
   */
  @Override
  public long getLongParam()
  {
    try
    {
      long l = this.mPlayerWrapper.getLongParam(this.mPlayerId, 65);
      if (l > 0L) {
        return l;
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.logException("MediaPlayerMgr", localThrowable);
    }
    return 0L;
  }
  
  /**
   * Forwarded only when a wrapper exists; this native call takes no player id.
   */
  @Override
  public void setHeadersetStatue(boolean paramBoolean)
  {
    if (this.mPlayerWrapper != null) {
      this.mPlayerWrapper.setHeadPhonePlug(paramBoolean);
    }
  }
  
  /**
   * Returns 0 without a wrapper. applyViewSize treats 0 from keys 48 and 49 as no ratio to apply.
   */
  public int getIntParam(int paramInt)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "getIntParam: " + paramInt);
    if (this.mPlayerWrapper != null) {
      return this.mPlayerWrapper.getIntParam(this.mPlayerId, paramInt);
    }
    return 0;
  }
  
  // Returns 1 when hardware decoding can be used for the current stream, else 0.
  private int checkHwSupport()
  {
    int i = 0;
    // Below API 16, or with skipDecoderCheck set, the answer is 0. A failure inside the two
    // CaptureSupport checks is ignored, and the remaining checks still run.
    if ((Build.VERSION.SDK_INT >= 16) && (!this.skipDecoderCheck))
    {
      try
      {
        if (!CaptureSupport.isHwDecodeEnabled(this.context)) {
          return i;
        }
        if (CaptureSupport.isInHwDecodeBlackList(this.context)) {
          return i;
        }
      }
      catch (Throwable localThrowable) {}
      // Streams under 76800 pixels never get hardware decoding: 320x240 is exactly 76800 and
      // passes, while 320x239 is 76480 and does not.
      if (this.mVideoWidth * this.mVideoHeight >= 76800)
      {
        String str;
        // Native codec value 1 maps to the AVC MIME type and 3 to HEVC. Other values get no MIME
        // type and skip the capability check, so they need only a view.
        switch (this.mPlayerWrapper.getIntParam(this.mPlayerId, 9))
        {
        case 1: 
          str = "video/avc";
          break;
        case 3: 
          str = "video/hevc";
          break;
        default: 
          str = null;
          break;
        }
        if ((!TextUtils.isEmpty(str)) && (!CodecSupport.isSupported(str, true, this.mVideoWidth, this.mVideoHeight))) {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr", "This device is not support " + str + " " + this.mVideoWidth + "x" + this.mVideoHeight + " !");
        } else if (this.mVideoView == null) {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 20, "MediaPlayerMgr", "This device is not support view is null");
        } else {
          i = 1;
        }
      }
    }
    return i;
  }
  
  // Returns 2 when software decoding can be used for the current stream, else 0.
  private int checkSoftDecode()
  {
    int i = 0;
    // With skipDecoderCheckStrict set the answer is 0. Otherwise only HEVC (codec value 3) is
    // tested: the offline flag accepts it at once, and a device decode level below what the
    // resolution requires rejects it. Any other stream, or a thrown exception, yields 2.
    if (!this.skipDecoderCheckStrict)
    {
      try
      {
        if (this.mPlayerWrapper.getIntParam(this.mPlayerId, 9) == 3)
        {
          if (this.mOfflineDownload_pause) {
            return 2;
          }
          if (DeviceInfo.getDeviceDecodeLevel() < DeviceInfo.getRequiredDecodeLevel(this.mVideoWidth, this.mVideoHeight)) {
            return i;
          }
        }
      }
      catch (Exception localException) {}
      i = 2;
    }
    return i;
  }
  
  /**
   * Called by startOrResume before the native start. It always attaches the view's surface when a
   * view exists. It sends decoder settings and returns true only when videoMode is 0 or less;
   * otherwise it returns false.
   */
  public boolean initDecoder()
  {
    int i = 0;
    if (this.mVideoView != null)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "initDecoder view is not null ");
      Surface localSurface = getRenderSurface(this.mVideoView);
      this.mPlayerWrapper.setVideoSurface(this.mPlayerId, localSurface);
    }
    if (this.videoMode <= 0)
    {
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 54, 2, 0L, 0L);
      // Audio key 55 gets 8 when the config asks for mediacodec or when the stream's audio codec
      // value (key 10) is 103 or 104; it gets 7 otherwise.
      if (MediaPlayerConfigBak.PlayerConfig.player_audio_decode_mode.getValue().equals("mediacodec"))
      {
        this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 55, 8, 0L, 0L);
      }
      else
      {
        boolean useMediaCodecAudio = false;
        if (this.mPlayerWrapper != null)
        {
          int audioCodec = this.mPlayerWrapper.getIntParam(this.mPlayerId, 10);
          useMediaCodecAudio = (audioCodec == 103) || (audioCodec == 104);
        }
        if (useMediaCodecAudio) {
          this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 55, 8, 0L, 0L);
        } else {
          this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 55, 7, 0L, 0L);
        }
      }
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 12, 0, 0L, 0L);
      int k = 0;
      int j = 0;
      // If a check throws, values already obtained stay and the rest remain 0, and those zeros are
      // still sent below.
      try
      {
        k = Build.VERSION.SDK_INT;
        j = checkHwSupport();
        i = checkSoftDecode();
      }
      catch (Exception localException)
      {
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "get API_level failed !!" + localException.toString());
      }
      // Key 58 gets the API level, key 61 the soft-decode answer (2 or 0) and key 60 the hardware
      // answer (1 or 0).
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 58, k, 0L, 0L);
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 61, i, 0L, 0L);
      this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 60, j, 0L, 0L);
      // Key 59 receives the pixel count, for example 2073600 for 1920x1080, when the config flag
      // is set or on one specific device model.
      if ((MediaPlayerConfigBak.PlayerConfig.mediacodec_set_input_buffer_size.getValue().booleanValue()) || ((!TextUtils.isEmpty(Build.MODEL)) && (Build.MODEL.equals("vivo X5L")))) {
        this.mPlayerWrapper.setExtraParameters(this.mPlayerId, 59, this.mVideoWidth * this.mVideoHeight, 0L, 0L);
      }
      // i is reused: after carrying the soft-decode answer it becomes the success flag returned
      // below.
      i = 1;
    }
    return i != 0;
  }
  
  /**
   * setRadio is called only when both ratio values are non-zero. On API 23 and later, the rotation
   * from key 39 is handled by swapping dimensions, so a 1920x1080 stream rotated 90 gets a fixed
   * size of 1080x1920. Earlier versions get the rotation through setDegree when it is positive,
   * plus the unswapped size.
   */
  private void applyViewSize(IVideoViewBase paramIVideoViewBase)
  {
    if (paramIVideoViewBase != null)
    {
      int i = getIntParam(48);
      int j = getIntParam(49);
      if ((i != 0) && (j != 0)) {
        paramIVideoViewBase.setRadio(i, j);
      }
    }
    if (paramIVideoViewBase != null)
    {
      if (Build.VERSION.SDK_INT >= 23)
      {
        int k = getIntParam(39);
        if ((k != 90) && (k != 270)) {
          paramIVideoViewBase.setFixedSize(this.mVideoWidth, this.mVideoHeight);
        } else {
          paramIVideoViewBase.setFixedSize(this.mVideoHeight, this.mVideoWidth);
        }
      }
      else
      {
        int k = getIntParam(39);
        if (k > 0) {
          paramIVideoViewBase.setDegree(k);
        }
        paramIVideoViewBase.setFixedSize(this.mVideoWidth, this.mVideoHeight);
      }
    }
  }
  
  /**
   * chooseDisplayView runs before the render object is read. A SurfaceHolder yields its Surface, a
   * SurfaceTexture is wrapped in a new Surface only above API 14, and a Surface is returned as it
   * is. Anything else, including null, or an exception, gives null.
   */
  private Surface getRenderSurface(IVideoViewBase paramIVideoViewBase)
  {
    try
    {
      paramIVideoViewBase.chooseDisplayView();
      Object localObject = paramIVideoViewBase.getRenderObject();
      if ((localObject != null) && ((localObject instanceof SurfaceHolder))) {
        return ((SurfaceHolder)localObject).getSurface();
      }
      if ((localObject != null) && ((localObject instanceof SurfaceTexture)) && (Build.VERSION.SDK_INT > 14)) {
        return new Surface((SurfaceTexture)localObject);
      }
      if ((localObject != null) && ((localObject instanceof Surface))) {
        return (Surface)localObject;
      }
    }
    catch (Exception localException)
    {
      Logger.logException("MediaPlayerMgr", localException);
    }
    return null;
  }
  
  /**
   * Points the native player at the view's surface, or detaches it with null when the view or its
   * surface is missing. An invalid surface is only logged and is still passed on. If reading the
   * surface throws, nothing is sent to the native player.
   */
  private void updateVideoView(IVideoViewBase paramIVideoViewBase)
  {
    Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "updateVideoView, dispView is null: " + (paramIVideoViewBase == null));
    this.mVideoView = paramIVideoViewBase;
    Surface localSurface;
    try
    {
      if (this.mVideoView != null)
      {
        localSurface = getRenderSurface(this.mVideoView);
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "About to change display view!! surface is null:" + (localSurface == null));
        if ((localSurface != null) && (!localSurface.isValid())) {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "mVideoSurface is invalid");
        }
      }
      else
      {
        localSurface = null;
      }
    }
    catch (Exception localException)
    {
      Logger.logException("MediaPlayerMgr", localException);
      return;
    }
    if ((localSurface != null) && (paramIVideoViewBase != null))
    {
      this.mPlayerWrapper.setVideoSurface(this.mPlayerId, localSurface);
      return;
    }
    this.mPlayerWrapper.setVideoSurface(this.mPlayerId, null);
  }
  
  @Override
  public void onNetworkState(String paramString1, String paramString2)
  {
    if ("offline".equals(paramString1)) {
      this.mOfflineDownload_pause = true;
    }
  }
  
  /**
   * Runs on the pooled handler thread and handles native events and the self-scheduled timeout
   * messages 61 and 63 one at a time. Each native event id becomes one of the callback's own event
   * codes. Terminal cases set 10006, notify the callback and call reset.
   */
  private class EventHandler
    extends Handler
  {
    public EventHandler(Looper paramLooper)
    {
      super(paramLooper);
    }
    
    @Override
    public void handleMessage(Message paramMessage)
    {
      Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "mNativeCallback, id: " + paramMessage.what + ", param1: " + paramMessage.arg1 + ", param2: " + paramMessage.arg2);
      switch (paramMessage.what)
      {
      case 0: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "mNativeCallback handle EV_PLAYER_PREPARED, width: " + paramMessage.arg1 + ", height: " + paramMessage.arg2);
        // A prepared event counts only in 10002; one that arrives after stop or reset is ignored.
        if (10002 != SelfPlayerAdapter.this.mPlayerState)
        {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "mNativeCallback handle EV_PLAYER_PREPARED state error : " + SelfPlayerAdapter.this.mPlayerState);
          break;
        }
        SelfPlayerAdapter.this.mPlayerState = 10003;
        SelfPlayerAdapter.this.mVideoWidth = paramMessage.arg1;
        SelfPlayerAdapter.this.mVideoHeight = paramMessage.arg2;
        // Size and duration are stored before the decoder checks, which read the width and height.
        SelfPlayerAdapter.this.nDuration = SelfPlayerAdapter.this.mPlayerWrapper.getDuration(SelfPlayerAdapter.this.mPlayerId);
        try
        {
          // With neither decoding path available, the player is stopped after a notice: an HEVC
          // stream reports 2008 with the last position, and others report 2005. Otherwise callback
          // event 2 is sent. Exceptions here, including one from stopPlayer, are swallowed.
          if ((SelfPlayerAdapter.this.checkHwSupport() == 0) && (SelfPlayerAdapter.this.checkSoftDecode() == 0))
          {
            if (SelfPlayerAdapter.this.mPlayerWrapper.getIntParam(SelfPlayerAdapter.this.mPlayerId, 9) == 3)
            {
              Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "soft and hw not support position: " + SelfPlayerAdapter.this.lastPosition + "switch h264");
              SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2008, (int)SelfPlayerAdapter.this.lastPosition, 0, null);
              SelfPlayerAdapter.this.stopPlayer();
            }
            else
            {
              Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "soft and hw not support position: " + SelfPlayerAdapter.this.lastPosition);
              SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2005, (int)SelfPlayerAdapter.this.lastPosition, 0, null);
              SelfPlayerAdapter.this.stopPlayer();
            }
          }
          else
          {
            SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2, 0, 0, null);
          }
        }
        catch (Exception localException) {}
        // The prepare timeout is cancelled whatever the outcome above, as long as the handler
        // still exists.
        if ((SelfPlayerAdapter.this.eventHandler != null) && (CaptureSupport.enableTimeoutCheck)) {
          SelfPlayerAdapter.this.eventHandler.removeMessages(63);
        }
        break;
      case 1: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
        // Event 1 reports callback code 0, while event 10 below reports code 4; both are skipped
        // when the state is already 10006 and otherwise end in reset.
        if (10006 != SelfPlayerAdapter.this.mPlayerState)
        {
          SelfPlayerAdapter.this.mPlayerState = 10006;
          try
          {
            SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 0, paramMessage.arg1, paramMessage.arg2, null);
          }
          catch (Exception localException) {}
          SelfPlayerAdapter.this.reset();
        }
        break;
      case 2: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SEEK_COMPLETED");
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 1, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 3: 
        // The cached size is updated first, so getVideoWidth and getVideoHeight already return the
        // new values when callback code 3 arrives. The view then gets the rotation-aware size,
        // swapped for 90 and 270.
        SelfPlayerAdapter.this.mVideoWidth = paramMessage.arg1;
        SelfPlayerAdapter.this.mVideoHeight = paramMessage.arg2;
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: " + SelfPlayerAdapter.this.mVideoWidth + ", height: " + SelfPlayerAdapter.this.mVideoHeight);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 3, SelfPlayerAdapter.this.mVideoWidth, SelfPlayerAdapter.this.mVideoHeight, null);
        try
        {
          if (SelfPlayerAdapter.this.mVideoView != null)
          {
            if (SelfPlayerAdapter.this.mPlayerWrapper != null)
            {
              int i = SelfPlayerAdapter.this.mPlayerWrapper.getIntParam(SelfPlayerAdapter.this.mPlayerId, 39);
              if ((i != 90) && (i != 270)) {
                SelfPlayerAdapter.this.mVideoView.setFixedSize(SelfPlayerAdapter.this.mVideoWidth, SelfPlayerAdapter.this.mVideoHeight);
              } else {
                SelfPlayerAdapter.this.mVideoView.setFixedSize(SelfPlayerAdapter.this.mVideoHeight, SelfPlayerAdapter.this.mVideoWidth);
              }
            }
            else
            {
              SelfPlayerAdapter.this.mVideoView.setFixedSize(SelfPlayerAdapter.this.mVideoWidth, SelfPlayerAdapter.this.mVideoHeight);
            }
          }
        }
        catch (Exception localException) {}
        break;
      case 6: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 21, paramMessage.arg1, paramMessage.arg2, null);
        // Each start of buffering restarts the buffering timeout, with the start time carried as
        // the message object; the end of buffering or a pause cancels it.
        if ((SelfPlayerAdapter.this.eventHandler != null) && (MediaPlayerConfigBak.PlayerConfig.buffer_timeout_1080.getValue().intValue() > 0) && (CaptureSupport.enableTimeoutCheck))
        {
          SelfPlayerAdapter.this.eventHandler.removeMessages(61);
          MessageSender.sendMessageDelayed(SelfPlayerAdapter.this.eventHandler, 61, 0, 0, Long.valueOf(System.currentTimeMillis()), MediaPlayerConfigBak.PlayerConfig.buffer_timeout_1080.getValue().intValue());
        }
        break;
      case 7: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 22, paramMessage.arg1, paramMessage.arg2, null);
        if ((SelfPlayerAdapter.this.eventHandler != null) && (MediaPlayerConfigBak.PlayerConfig.buffer_timeout_1080.getValue().intValue() > 0) && (CaptureSupport.enableTimeoutCheck)) {
          SelfPlayerAdapter.this.eventHandler.removeMessages(61);
        }
        break;
      case 8: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 26, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 9: 
        // Payloads in cases 9, 32 and 62 are decoded as UTF-8, and a null payload sends no event
        // at all.
        try
        {
          if (paramMessage.obj != null) {
            SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 27, paramMessage.arg1, paramMessage.arg2, new String((byte[])paramMessage.obj, "UTF-8"));
          }
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          Logger.logException("MediaPlayerMgr", localUnsupportedEncodingException);
        }
        break;
      case 10: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
        if (10006 != SelfPlayerAdapter.this.mPlayerState)
        {
          SelfPlayerAdapter.this.mPlayerState = 10006;
          SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 4, paramMessage.arg1, paramMessage.arg2, null);
          SelfPlayerAdapter.this.reset();
        }
        break;
      case 11: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "handle EV_PLAYER_SWITCH_URL ");
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 28, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 12: 
        if (!SelfPlayerAdapter.this.firstFrameNotified)
        {
          SelfPlayerAdapter.this.firstFrameNotified = true;
          SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 29, paramMessage.arg1, paramMessage.arg2, null);
        }
        break;
      case 13: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_FINISH param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 5, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 14: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_ERROR param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 6, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 15: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_SKIP_LOTS_OF_FRAMES param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 7, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 16: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_READY_SWITCH_DEF param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 8, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 17: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_CHANGED_SWITCH_DEF param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 9, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 18: 
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 30, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 19: 
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 31, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 20: 
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 32, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 21: 
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 34, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 30: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_VIDEO_DEC_MODE_CHANGE param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        // Only the second argument is used; videoDecMode is updated before the callback is told,
        // so getVideoType already reflects the change.
        SelfPlayerAdapter.this.videoDecMode = paramMessage.arg2;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 35, paramMessage.arg2, 0, null);
        break;
      case 31: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_SkipTooManyFramesInTime param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 36, paramMessage.arg2, 0, null);
        break;
      case 32: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle PLAYER_BASE_INFO_HLS_M3U8_TAG param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        try
        {
          if (paramMessage.obj != null) {
            SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 37, paramMessage.arg1, paramMessage.arg2, new String((byte[])paramMessage.obj, "UTF-8"));
          }
        }
        catch (Exception localException)
        {
          Logger.logException("MediaPlayerMgr", localException);
        }
        break;
      case 33: 
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 23, paramMessage.arg1, paramMessage.arg2, null);
        break;
      case 50: 
        // Error cases 50, 52, 54 and 56 end playback in any state, while 51 and 53 act only during
        // preparation in 10002.
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
        SelfPlayerAdapter.this.mPlayerState = 10006;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2000, paramMessage.arg1, paramMessage.arg2, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 51: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "mNativeCallback handle EV_PLAYER_URL_ERROR ");
        if (SelfPlayerAdapter.this.mPlayerState != 10002)
        {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "mNativeCallback handle EV_PLAYER_URL_ERROR state error : " + SelfPlayerAdapter.this.mPlayerState);
          break;
        }
        SelfPlayerAdapter.this.mPlayerState = 10006;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2011, paramMessage.arg1, paramMessage.arg2, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 52: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
        SelfPlayerAdapter.this.mPlayerState = 10006;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2041, paramMessage.arg1, paramMessage.arg2, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 53: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");
        if (SelfPlayerAdapter.this.mPlayerState != 10002)
        {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : " + SelfPlayerAdapter.this.mPlayerState);
          break;
        }
        SelfPlayerAdapter.this.mPlayerState = 10006;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2012, paramMessage.arg1, paramMessage.arg2, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 54: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
        SelfPlayerAdapter.this.mPlayerState = 10006;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2042, paramMessage.arg1, paramMessage.arg2, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 56: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
        SelfPlayerAdapter.this.mPlayerState = 10006;
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2001, paramMessage.arg1, paramMessage.arg2, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 60: 
        // Decoder open failure: an HEVC stream reports 2008 and others report 2006, each with the
        // position from the first argument; reset then runs without a native stop.
        if (SelfPlayerAdapter.this.mPlayerWrapper.getIntParam(SelfPlayerAdapter.this.mPlayerId, 9) == 3)
        {
          Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "eventHandler EV_PLAYER_DECODER_HEVC_FAIL_OPEN, switch player, position: " + paramMessage.arg1);
          SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2008, paramMessage.arg1, 0, null);
          SelfPlayerAdapter.this.reset();
          break;
        }
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "eventHandler EV_PLAYER_DECODER_FAIL_OPEN, switch player, position: " + paramMessage.arg1);
        SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2006, paramMessage.arg1, 0, null);
        SelfPlayerAdapter.this.reset();
        break;
      case 61: 
        // Buffering timeout: stops native playback, reports 2060 and resets even when stopping
        // failed.
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler buffering timeout.");
        try
        {
          if (SelfPlayerAdapter.this.mPlayerWrapper != null) {
            SelfPlayerAdapter.this.mPlayerWrapper.stop(SelfPlayerAdapter.this.mPlayerId);
          }
          SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2060, 0, 0, null);
        }
        catch (Exception localException)
        {
          Logger.logException("MediaPlayerMgr", localException);
        }
        SelfPlayerAdapter.this.reset();
        break;
      case 62: 
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "ISelfMediaPlayerCallBack handle EV_PLAYER_SYS_CLOCK_BIG_JUMP param1:" + paramMessage.arg1 + ",param2:" + paramMessage.arg2);
        try
        {
          if (paramMessage.obj != null) {
            SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2061, paramMessage.arg1, paramMessage.arg2, new String((byte[])paramMessage.obj, "UTF-8"));
          }
        }
        catch (Exception localException)
        {
          Logger.logException("MediaPlayerMgr", localException);
        }
        break;
      case 63: 
        // Prepare timeout scheduled by openByUrl. It fires only if the prepared event did not
        // cancel it in time, and it ends like the buffering timeout but reports 2062.
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 40, "MediaPlayerMgr", "eventHandler onprepared timeout.");
        try
        {
          if (SelfPlayerAdapter.this.mPlayerWrapper != null) {
            SelfPlayerAdapter.this.mPlayerWrapper.stop(SelfPlayerAdapter.this.mPlayerId);
          }
          SelfPlayerAdapter.notifyEvent(SelfPlayerAdapter.this, 2062, 0, 0, null);
        }
        catch (Exception localException)
        {
          Logger.logException("MediaPlayerMgr", localException);
        }
        SelfPlayerAdapter.this.reset();
        break;
      default: 
        // Ids with no case, such as 4 or 5, are only logged.
        Logger.log("SelfNewMediaPlayerAdapter.java", 0, 10, "MediaPlayerMgr", "mNativeCallback handle unknow msg: " + paramMessage.what);
        break;
      }
    }
  }
  
  /**
   * One stored extra parameter: the int value and the two longs that applyExtraParameters sends
   * with its key.
   */
  private class ExtraParam
  {
    public int type;
    public long param1;
    public long param2;
    
    public ExtraParam(int paramInt, long paramLong1, long paramLong2)
    {
      this.type = paramInt;
      this.param1 = paramLong1;
      this.param2 = paramLong2;
    }
  }
}
