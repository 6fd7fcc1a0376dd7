// Stand-in for the closed TVK player engine: its probe of the device's hardware decoders.
package com.tencent.qqlive.mediaplayer.player.selfdeveloped;

import android.media.MediaCodecList;

public class CodecSupport {
    private static MediaCodecList codecs;

    public static synchronized void loadCodecInfo() {
        if (codecs == null) {
            codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        }
    }

    /** Whether a hardware decoder takes the given mime at this size; false before loadCodecInfo. */
    public static synchronized boolean isSupported(String mime, boolean video, int width, int height) {
        if (codecs == null) {
            return false;
        }
        android.media.MediaFormat format = video ? android.media.MediaFormat.createVideoFormat(mime, width, height)
                : android.media.MediaFormat.createAudioFormat(mime, 44100, 2);
        return codecs.findDecoderForFormat(format) != null;
    }

    /** The stand-in grades no hardware HEVC level. */
    public static int getHwHevcLevel() {
        return 0;
    }

    /** The stand-in knows no Dolby decoder. */
    public static boolean getDolbySupport() {
        return false;
    }
}
