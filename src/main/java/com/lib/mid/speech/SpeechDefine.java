/*
 * Groups the voice-control types as nested holders; INFO_SPEECHPARAMS starts with an empty list
 * and both support flags false.
 */
package com.lib.mid.speech;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice-control types the player exchanges with the voice service.
 */
public class SpeechDefine {
    /** What the player supports for voice commands, and the words (tracks, episodes) it knows. */
    public static class INFO_SPEECHPARAMS {
        public List<String> paramsList = new ArrayList<>();
        public boolean supportPlayOperate;
        public boolean supportEpisode;
    }

    /** A voice event the player is asked to answer; the voice service names them. */
    public enum KEY_SPEECHEVENT {
    }
}
