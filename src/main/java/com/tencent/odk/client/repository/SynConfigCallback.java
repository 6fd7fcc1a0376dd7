/*
 * Receives the config sync reply: a 200 response with a non-empty body is applied through
 * ReportLimits.applyConfig under the same class lock init uses, and any other status is only
 * logged.
 */
package com.tencent.odk.client.repository;

import android.text.TextUtils;

import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Logger;

class SynConfigCallback implements FileCallback {

  final SynConfigTask task;

  SynConfigCallback(SynConfigTask task) {
    this.task = task;
  }

  @Override
  public void onResult(int statusCode, String response, Throwable error) {
    if (200 == statusCode) {
      if (!TextUtils.isEmpty(response)) {
        Logger.debug("syn config new config : "+response);
        synchronized (ReportLimits.class) {
          ReportLimits.applyConfig(task.context, response, System.currentTimeMillis());
        }
      }
    } else {
      Logger.info("syn config failed , error code : "+
          statusCode + " , error : "+error.toString());
    }
  }
}
