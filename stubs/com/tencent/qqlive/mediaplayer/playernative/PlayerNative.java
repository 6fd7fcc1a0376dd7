// Stand-in for the closed native player core of the TVK player engine (libPlayerCore): its calls are declared native, so without the library each one fails with UnsatisfiedLinkError, which PlayerNativeWrapper catches.
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.capture.CaptureCallbacks;

public class PlayerNative {
    public static String getPlayerVersion() {
        return "V0.0.0.0";
    }

    /** The core, once its library loads; null when it is absent. */
    public static PlayerNative GetPlayerInstance(Context context) {
        try {
            System.loadLibrary("PlayerCore");
            return new PlayerNative();
        } catch (Throwable t) {
            return null;
        }
    }

    public native int applyPlayerID(int a);
    public native int setExtraParameters(int a, int b, int c, long d, long e);
    public native int setExtraStringParam(int a, int b, String c, String d, String e, String f);
    public native int setDataSource(int a, String b, String[] c, boolean d);
    public native int switchDefDataSource(int a, String b, String[] c);
    public native int setStartAndEndPosition(int a, long b, long c);
    public native int prepareAsync(int a);
    public native int start(int a);
    public native int pause(int a);
    public native int resume(int a);
    public native int stop(int a);
    public native int release(int a);
    public native int seekTo(int a, int b, int c);
    public native int seekToNextClip(int a);
    public native int getAudioSampleRate(int a);
    public native long getDuration(int a);
    public native long getCurrentPosition(int a);
    public native long getPlayerBufferLen(int a);
    public native int getPlayingSliceNO(int a);
    public native int getLastErrNO(int a);
    public native int getIntParam(int a, int b);
    public native long getLongParam(int a, int b);
    public native String getHlsTagInfo(int a, String b);
    public native int setAudioVolumeGain(int a, float b);
    public native int setPlaySpeedRatio(int a, float b);
    public native int setAudioOutputMute(int a, boolean b);
    public native int applyCaptureImageID(String a, int b);
    public native int captureImage(int a, long b, int c, int d, String e, int f);
    public native int stopCaptureImage(int a);
    public native byte[] getStreamDumpInfo(int a);
    public native boolean setExternalSubtitlePath(int a, String b, String c, int d);
    public native String[] getSubtitleList(int a);
    public native boolean setCurrentSubtitle(int a, int b);
    public native String[] getAudioTrackList(int a);
    public native boolean setCurrentAudioTrack(int a, int b);
    public native void setHeadPhonePlug(boolean a);
    public native long openFFmpegMetadataRetriever(String a);
    public native String extractFFmpegMetadata(long a, int b);
    public native void closeFFmpegMetadataRetriever(long a);
    public static native String getPlayerCoreVersion(int a);
    public static native String getFFmpegVersion();
    public native String[] getProgramList(int a);
    public native int setCurrentProgramInfo(int a, int b);
    public native int stopCaptureImageByID(int a);
    public native int InitImageCapture(CaptureCallbacks.CaptureListener a, String b, int c);
    public native void unInitPlayer(int a);
    public native int InitPlayer(IPlayerNativeCallBack a, int b);
    public native boolean setVideoSurface(int a, Surface b);
}
