/*
 * Creates a new FeatureReporter for each createReporter call, ignoring the key; the command and
 * stat reporter methods always return null.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

public class LivePlayerReporterFactory extends ReportFactory
{
  @Override
  public FeatureReporter createReporter(Context context, String key)
  {
    return new FeatureReporter(context);
  }

  @Override
  public QualityReportBase createCmdReporter(Context context, String key)
  {
    return null;
  }

  @Override
  public CustomReporter createStatReporter(Context context, String key)
  {
    return null;
  }
}
