/*
 * Runnable scheduled by ReportLimits that compresses and encrypts the sync request JSON through
 * SystemUtils, posts it to StatConfig's sync URL, and passes itself to SynConfigCallback so the
 * reply is applied with its context.
 */
package com.tencent.odk.client.repository;

import android.content.Context;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.FileWriter2;
import com.tencent.odk.client.utils.SystemUtils;

final class SynConfigTask implements Runnable {
  final String configJson;
  final Context context;


  SynConfigTask(String pramas, Context context) {
    this.configJson = pramas;
    this.context = context;
  }

  @Override
  public void run() {
    byte[] sentry = SystemUtils.compressEncryptSecondary(configJson);
    FileWriter2.post(StatConfig.getSynConfigUrl(), sentry, new SynConfigCallback(this));
  }


}
