/*
 * Abstract factory whose subclasses create feature, command-quality and statistics reporters from
 * a context and a string key.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

public abstract class ReportFactory
{
  public abstract FeatureReporter createReporter(Context context, String key);

  public abstract QualityReportBase createCmdReporter(Context context, String key);

  public abstract CustomReporter createStatReporter(Context context, String key);
}
