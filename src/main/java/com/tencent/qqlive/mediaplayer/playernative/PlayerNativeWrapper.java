/*
 * Wraps one native player object in a single shared instance and passes each call on to it. Any
 * Throwable from the native side is logged and replaced by a fixed fallback value.
 * GetPlayerInstance builds the wrapper lazily. The private constructor asks
 * PlayerNative.GetPlayerInstance for the native object and throws if none comes back, so a wrapper
 * is only ever published with a non-null mPlayer. Instance methods never rethrow, so callers learn
 * about a failure only through the fallback. That fallback can match a real result: -1 for the
 * playback-control and capture calls, and 0, 0L, "", null or false elsewhere.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.capture.CaptureCallbacks;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class PlayerNativeWrapper
{
  private static final String TAG = "MediaPlayerMgr";
  private static final String FILE_NAME = "PlayerWrapper.java";
  /**
   * Native object that every instance method forwards to. It is assigned only in the constructor
   * and is non-null in any instance GetPlayerInstance returns.
   */
  private PlayerNative mPlayer = null;
  /**
   * Shared instance handed to every caller. It is null until a construction succeeds and stays
   * null after a failed one.
   */
  private static PlayerNativeWrapper gInstance = null;

  private PlayerNativeWrapper(Context context) throws Exception
  {
    // The field initializer has just set mPlayer to null, so this check passes in every new
    // instance and the native lookup always runs.
    if (this.mPlayer == null)
      this.mPlayer = PlayerNative.GetPlayerInstance(context);
    // Throwing here, rather than finishing with a null mPlayer, is what lets GetPlayerInstance log
    // the failure and hand back null.
    if (this.mPlayer == null)
      throw new Exception("player native create failed");
  }

  /**
   * Returns null when creation fails. gInstance then stays null, so the next call tries creation
   * again instead of caching the failure. context is used only by the call that actually
   * creates the instance; later calls ignore it.
   */
  public static PlayerNativeWrapper GetPlayerInstance(Context context)
  {
    if (gInstance == null)
      try
      {
        gInstance = new PlayerNativeWrapper(context);
      }
      catch (Exception e)
      {
        Logger.log("MediaPlayerMgr", e);
        // The failed constructor call never reached the assignment, so gInstance is already null.
        // This line only makes the retry-on-next-call behaviour explicit.
        gInstance = null;
      }
    return gInstance;
  }

  /**
   * Pattern shared by every forwarding method below: preset ret to the fallback, overwrite it with
   * the native result, and keep the preset only if the call throws. Here the fallback is 0.
   */
  public int applyPlayerID(int paramInt)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.applyPlayerID(paramInt);
    }
    catch (Throwable e)
    {
      // Only e.toString() is handed to the logger as the single format argument, so the stack
      // trace of a native failure is not recorded. The message prefix names the failing method,
      // which is how log lines from these otherwise identical methods are told apart.
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "applyPlayerID ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Both longs go to native code unchanged. A failure returns 0, the same fallback as the other
   * setters in this group.
   */
  public int setExtraParameters(int playerId, int key, int type, long param1, long param2)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setExtraParameters(playerId, key, type, param1, param2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setExtraParameters ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int setExtraStringParam(int playerId, int paramInt2, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setExtraStringParam(playerId, paramInt2, paramString1, paramString2, paramString3, paramString4);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setExtraStringParam ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * The string array reference goes straight to native code without any check here. A throw,
   * including one from a null that native code rejects, is logged and turned into 0.
   */
  public int setDataSource(int playerId, String paramString1, String[] paramArrayOfString, boolean paramBoolean)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setDataSource(playerId, paramString1, paramArrayOfString, paramBoolean);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setDataSource ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Same forwarding as setDataSource, without the boolean, and also falling back to 0.
   */
  public int switchDefDataSource(int playerId, String paramString, String[] paramArrayOfString)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.switchDefDataSource(playerId, paramString, paramArrayOfString);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "switchDefDataSource ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Start and end positions are passed through without any ordering check in this class. If end is
   * less than start, native code decides what happens.
   */
  public int setStartAndEndPosition(int playerId, long startPosition, long endPosition)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setStartAndEndPosition(playerId, startPosition, endPosition);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setStartAndEndPosition ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * The lifecycle calls from here through seekToNextClip fall back to -1 rather than 0, so a
   * caller can tell a swallowed failure apart from a native result of 0.
   */
  public int prepareAsync(int playerId)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.prepareAsync(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "prepareAsync ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int start(int playerId)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.start(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "start ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int pause(int playerId)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.pause(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "pause ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int resume(int playerId)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.resume(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "resume ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int stop(int playerId)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.stop(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "stop ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Takes its id under a different parameter name, but forwards it the same way and also falls
   * back to -1.
   */
  public int release(int paramInt)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.release(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "release ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Both trailing ints are forwarded in order with no range check. The result is -1 only when the
   * native call throws.
   */
  public int seekTo(int playerId, int paramInt2, int paramInt3)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.seekTo(playerId, paramInt2, paramInt3);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "seekTo ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int seekToNextClip(int playerId)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.seekToNextClip(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "seekToNextClip ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Falls back to 0, so a caller receiving 0 cannot tell a swallowed failure from a native result
   * of 0.
   */
  public int getAudioSampleRate(int paramInt)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.getAudioSampleRate(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getAudioSampleRate ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Returns 0L on a throw, which looks the same as a zero-length result. The position and buffer
   * getters that follow behave the same way.
   */
  public long getDuration(int playerId)
  {
    long ret = 0L;
    try
    {
      ret = this.mPlayer.getDuration(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getDuration ", new Object[] { e.toString() });
    }
    return ret;
  }

  public long getCurrentPosition(int playerId)
  {
    long ret = 0L;
    try
    {
      ret = this.mPlayer.getCurrentPosition(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getCurrentPosition ", new Object[] { e.toString() });
    }
    return ret;
  }

  public long getPlayerBufferLen(int playerId)
  {
    long ret = 0L;
    try
    {
      ret = this.mPlayer.getPlayerBufferLen(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getPlayerBufferLen ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int getPlayingSliceNO(int playerId)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.getPlayingSliceNO(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getPlayingSliceNO ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * A throw here also yields 0. An error lookup that fails therefore looks the same as one that
   * reports 0.
   */
  public int getLastErrNO(int playerId)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.getLastErrNO(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getLastErrNO ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * The second int picks which value native code returns. A failure gives 0, as getLongParam gives
   * 0L.
   */
  public int getIntParam(int playerId, int paramInt2)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.getIntParam(playerId, paramInt2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getIntParam ", new Object[] { e.toString() });
    }
    return ret;
  }

  public long getLongParam(int playerId, int paramInt2)
  {
    long ret = 0L;
    try
    {
      ret = this.mPlayer.getLongParam(playerId, paramInt2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getLongParam ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * The empty string is returned only when the native call throws. A null returned by native code
   * is passed through unchanged, so callers still need a null check.
   */
  public String getHlsTagInfo(int playerId, String paramString)
  {
    String ret = "";
    try
    {
      ret = this.mPlayer.getHlsTagInfo(playerId, paramString);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getHlsTagInfo ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Volume gain and speed ratio floats reach native code with no range check here. Both setters
   * fall back to 0.
   */
  public int setAudioVolumeGain(int playerId, float volumeGain)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setAudioVolumeGain(playerId, volumeGain);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setAudioVolumeGain ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int setPlaySpeedRatio(int playerId, float speedRatio)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setPlaySpeedRatio(playerId, speedRatio);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setPlaySpeedRatio ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Unlike the setters above, this one falls back to -1 when the native call throws.
   */
  public int setAudioOutputMute(int playerId, boolean mute)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.setAudioOutputMute(playerId, mute);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setAudioOutputMute ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Not tied to a player id argument: it takes a string and an int. A throw yields 0.
   */
  public int applyCaptureImageID(String paramString, int paramInt)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.applyCaptureImageID(paramString, paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "applyCaptureImageID ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * All six arguments are forwarded in order. A failure yields -1, the same as stopCaptureImage
   * and stopCaptureImageByID.
   */
  public int captureImage(int paramInt1, long paramLong, int paramInt2, int paramInt3, String paramString, int paramInt4)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.captureImage(paramInt1, paramLong, paramInt2, paramInt3, paramString, paramInt4);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "captureImage ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int stopCaptureImage(int paramInt)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.stopCaptureImage(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "stopCaptureImage ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Returns null on a throw, and also whenever native code itself returns null.
   */
  public byte[] getStreamDumpInfo(int playerId)
  {
    byte[] ret = null;
    try
    {
      ret = this.mPlayer.getStreamDumpInfo(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getStreamDumpInfo ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * false covers both a native false and a swallowed Throwable. The subtitle and audio-track
   * selectors below follow the same rule.
   */
  public boolean setExternalSubtitlePath(int paramInt1, String paramString1, String paramString2, int paramInt2)
  {
    boolean ret = false;
    try
    {
      ret = this.mPlayer.setExternalSubtitlePath(paramInt1, paramString1, paramString2, paramInt2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setExternalSubtitlePath ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * A null result means either a native null or a swallowed failure. The audio-track and program
   * list getters behave the same way.
   */
  public String[] getSubtitleList(int paramInt)
  {
    String[] ret = null;
    try
    {
      ret = this.mPlayer.getSubtitleList(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getSubtitleList ", new Object[] { e.toString() });
    }
    return ret;
  }

  public boolean setCurrentSubtitle(int paramInt1, int paramInt2)
  {
    boolean ret = false;
    try
    {
      ret = this.mPlayer.setCurrentSubtitle(paramInt1, paramInt2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setCurrentSubtitle ", new Object[] { e.toString() });
    }
    return ret;
  }

  public String[] getAudioTrackList(int paramInt)
  {
    String[] ret = null;
    try
    {
      ret = this.mPlayer.getAudioTrackList(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getAudioTrackList ", new Object[] { e.toString() });
    }
    return ret;
  }

  public boolean setCurrentAudioTrack(int paramInt1, int paramInt2)
  {
    boolean ret = false;
    try
    {
      ret = this.mPlayer.setCurrentAudioTrack(paramInt1, paramInt2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setCurrentAudioTrack ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * A void forwarder: a failure is only logged, and the caller gets no signal at all.
   */
  public void setHeadPhonePlug(boolean plugged)
  {
    try
    {
      this.mPlayer.setHeadPhonePlug(plugged);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setHeadPhonePlug ", new Object[] { e.toString() });
    }
  }

  /**
   * Returns 0L if the native call throws. extractFFmpegMetadata and closeFFmpegMetadataRetriever
   * both take a long as their first argument.
   */
  public long openFFmpegMetadataRetriever(String paramString)
  {
    long ret = 0L;
    try
    {
      ret = this.mPlayer.openFFmpegMetadataRetriever(paramString);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "openFFmpegMetadataRetriever ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Falls back to null on a throw. A native null is returned unchanged as well.
   */
  public String extractFFmpegMetadata(long paramLong, int paramInt)
  {
    String ret = null;
    try
    {
      ret = this.mPlayer.extractFFmpegMetadata(paramLong, paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "extractFFmpegMetadata ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Like the other void forwarders, a failure here is only logged.
   */
  public void closeFFmpegMetadataRetriever(long paramLong)
  {
    try
    {
      this.mPlayer.closeFFmpegMetadataRetriever(paramLong);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "closeFFmpegMetadataRetriever ", new Object[] { e.toString() });
    }
  }

  /**
   * Static: it calls PlayerNative directly, without mPlayer, so it works even when
   * GetPlayerInstance has failed or was never called.
   */
  public static String getPlayerCoreVersion(int paramInt)
  {
    String ret = "";
    try
    {
      ret = PlayerNative.getPlayerCoreVersion(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getPlayerCoreVersion ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Also static and independent of the shared instance. It returns "" only if the native call
   * throws.
   */
  public static String getFFmpegVersion()
  {
    String ret = "";
    try
    {
      ret = PlayerNative.getFFmpegVersion();
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getFFmpegVersion ", new Object[] { e.toString() });
    }
    return ret;
  }

  public String[] getProgramList(int paramInt)
  {
    String[] ret = null;
    try
    {
      ret = this.mPlayer.getProgramList(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "getProgramList ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Falls back to 0 on a throw, unlike the boolean-returning track selectors above.
   */
  public int setCurrentProgramInfo(int paramInt1, int paramInt2)
  {
    int ret = 0;
    try
    {
      ret = this.mPlayer.setCurrentProgramInfo(paramInt1, paramInt2);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setCurrentProgramInfo ", new Object[] { e.toString() });
    }
    return ret;
  }

  public int stopCaptureImageByID(int paramInt)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.stopCaptureImageByID(paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "stopCaptureImageByID ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * The listener reference is handed to native code as is. A throw yields -1.
   */
  public int InitImageCapture(CaptureCallbacks.CaptureListener listener, String paramString, int paramInt)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.InitImageCapture(listener, paramString, paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "InitImageCapture ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * Errors are only logged, so callers cannot confirm that the native side was torn down.
   */
  public void unInitPlayer(int playerId)
  {
    try
    {
      this.mPlayer.unInitPlayer(playerId);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "unInitPlayer ", new Object[] { e.toString() });
    }
  }

  /**
   * The callback object is passed to native code unchanged. The int result is -1 only when the
   * native call throws.
   */
  public int InitPlayer(IPlayerNativeCallBack callback, int paramInt)
  {
    int ret = -1;
    try
    {
      ret = this.mPlayer.InitPlayer(callback, paramInt);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "InitPlayer ", new Object[] { e.toString() });
    }
    return ret;
  }

  /**
   * The Surface reference reaches native code unchanged. false means either native code returned
   * false or the call threw.
   */
  public boolean setVideoSurface(int playerId, Surface surface)
  {
    boolean ret = false;
    try
    {
      ret = this.mPlayer.setVideoSurface(playerId, surface);
    }
    catch (Throwable e)
    {
      Logger.log("PlayerWrapper.java", 0, 10, "MediaPlayerMgr", "setVideoSurface ", new Object[] { e.toString() });
    }
    return ret;
  }
}
