/*
 * Maps a command name, ignoring case, to a stat reporter. Only "feitian_report" and
 * "private_report" give one, and the private reporter is built only when the
 * is_private_data_report config value is true. The cmd and feature factory methods always return
 * null.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;

public class FeitianReportFactory extends ReportFactory {

    @Override
    public QualityReportBase createCmdReporter(Context context, String cmd) {
        return null;
    }

    @Override
    public CustomReporter createStatReporter(Context context, String cmd) {
        CustomReporter report = null;
        
        if (cmd.equalsIgnoreCase("feitian_report")) {
            report = new ReportMgr(context);
        } else if (cmd.equalsIgnoreCase("private_report")) {
            // When the config flag is false, "private_report" falls through to null, just like an
            // unknown name.
            if (MediaPlayerConfigBak.PlayerConfig.is_private_data_report.getValue()) {
                report = new PlayerParamReporter(context);
            }
        }
        
        return report;
    }

    @Override
    public FeatureReporter createReporter(Context context, String cmd) {
        return null;
    }
}
