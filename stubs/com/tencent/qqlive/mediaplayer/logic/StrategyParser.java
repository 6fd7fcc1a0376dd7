// Stand-in for the closed TVK player engine: the parser of its local per-device strategies.
package com.tencent.qqlive.mediaplayer.logic;

public class StrategyParser {
    private static int hwLevel;

    /** The stand-in ships no strategy file; it only keeps the level asked for. */
    public static void parseStrategies(int level) {
        hwLevel = level;
    }
}
