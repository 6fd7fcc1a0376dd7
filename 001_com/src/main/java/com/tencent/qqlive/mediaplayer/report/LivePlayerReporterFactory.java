package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

public class LivePlayerReporterFactory extends ReportFactory
{
  @Override
  public FeatureReporter createFeatureReporter(Context context, String key)
  {
    return new FeatureReporter(context);
  }

  @Override
  public QualityReportBase createQualityReport(Context context, String key)
  {
    return null;
  }

  @Override
  public CustomReporter createCustomReporter(Context context, String key)
  {
    return null;
  }
}
