/*
 * Maps a command name, ignoring case, to one of three quality reporters: vod, live or loop. Any
 * other name gives null, and the feature and stat factory methods always return null.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

public class BossReportFactory extends ReportFactory {
    @Override
    public FeatureReporter createReporter(Context context, String cmd) {
        return null;
    }

    @Override
    public CustomReporter createStatReporter(Context context, String cmd) {
        return null;
    }

    @Override
    public QualityReportBase createCmdReporter(Context context, String cmd) {
        QualityReportBase report = null;

        // cmd must not be null, since equalsIgnoreCase is called on it directly.
        if (cmd.equalsIgnoreCase("boss_cmd_vod")) {
            report = new BossCmdVodReport(context);
        } else if (cmd.equalsIgnoreCase("boss_cmd_live")) {
            report = new BossCmdLiveReport(context);
        } else if (cmd.equalsIgnoreCase("boss_cmd_loop")) {
            report = new BossCmdLoopReport(context);
        }
        
        return report;
    }
}
