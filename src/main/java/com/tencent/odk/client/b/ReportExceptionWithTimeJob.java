package com.tencent.odk.client.b;

import android.content.Context;

/** An exception report for one that happened at a given time, which is added to its description. */
class ReportExceptionWithTimeJob extends ExceptionReportJob {
    ReportExceptionWithTimeJob(Context context, Throwable throwable, int errorCode, String threadName,
                               String description, long time) {
        super(context, throwable, errorCode, threadName, description + " (at " + time + ")", 2);
    }
}
