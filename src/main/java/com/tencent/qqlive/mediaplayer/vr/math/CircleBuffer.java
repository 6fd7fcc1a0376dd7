/*
 * Keeps a fixed ring of Frame slots, each holding Y, U and V byte planes, a width and height, and
 * a ready flag, and hands back the slot just behind the head index. Loading the native library at
 * class initialisation sets nativeLoaded, and a failure is logged and clears it. The slot count
 * lives in the static defaultSize, so every instance and every latestFrame call share it.
 */
package com.tencent.qqlive.mediaplayer.vr.math;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class CircleBuffer {
    public static int defaultSize = 2;
    List<Frame> frames;
    private volatile int head;

    static private boolean nativeLoaded = true;

    static {
        try {
            System.loadLibrary("UnzipColor");
            nativeLoaded = true;
        } catch (Throwable e) {
            Logger.log("MediaPlayerMgr", e);
            nativeLoaded = false;
            Logger.log("CircleBuffer.java", 0, 10, "MediaPlayerMgr", "loadLibrary failed, use software unpack data");
        }
    }

    private CircleBuffer(int size) {
        if (size <= 0) {
            // A zero or negative size falls back to the current static default.
            size = defaultSize;
        }
        frames = new ArrayList<Frame>();
        for (int i = 0; i < size; i++) {
            Frame item = new Frame();
            frames.add(item);
        }
        // Overwrites the shared static, so later no-argument instances get this size and
        // latestFrame indexes with it.
        defaultSize = size;
        this.head = 0;
    }

    public CircleBuffer() {
        this(defaultSize);
    }

    public Frame latestFrame() {
        // Adding defaultSize keeps the operand non-negative: with head 0 and size 2, (0 - 1 + 2) %
        // 2 = 1, the last slot.
        int pos = (head - 1 + defaultSize) % defaultSize;
        return frames.get(pos);
    }

    public class Frame {
        private boolean ready;

        public int width;
        public int height;

        public byte[] yData;
        public byte[] uData;
        public byte[] vData;

        public void markReady() {
            this.ready = true;
        }

        public boolean isReady() {
            return this.ready;
        }
    }
}
