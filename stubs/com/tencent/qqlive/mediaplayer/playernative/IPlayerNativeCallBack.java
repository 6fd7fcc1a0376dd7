// Stand-in for the closed native player core of the TVK player engine: the callbacks it makes to its Java player.
package com.tencent.qqlive.mediaplayer.playernative;

public interface IPlayerNativeCallBack {
    void onEvent(int event, byte[] data, long arg1, long arg2);

    void onVideoData_YUV(byte[] y, byte[] u, byte[] v, int yStride, int uvStride, int width, int height, int rotation, long pts);

    void onVideoData_RGB(byte[] rgb, int size, int width, int height, int rotation, long pts);

    void onAudioData(byte[] data, int size, int sampleRate, long pts);

    void onSubtitleData(byte[] text, int textLength, int type, byte[] extra, int extraLength);

    long decryptIOOpen(String path);

    long decryptIORead(String path, byte[] buffer, int size, long offset);

    long decryptIOClose(String path);
}
