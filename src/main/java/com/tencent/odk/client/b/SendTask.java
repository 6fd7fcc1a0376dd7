/*
 * Base for report sends: sendData queues an HttpSendTask on the shared pool, and subclasses supply
 * onSuccess and onFailure.
 */
package com.tencent.odk.client.b;

import android.text.TextUtils;

import com.tencent.odk.client.utils.FileCallback;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.ScheduledPool;

public abstract class SendTask
{
  /**
   * Built around this task; HttpSendTask hands it to the post.
   */
  FileCallback listener = new SendResultCallback(this);

  public void sendData(String data)
  {
    // Null or empty data is ignored, and no request is made.
    if (TextUtils.isEmpty(data)) {
      return;
    }
    try
    {
      // The request runs on a pool thread, so sendData returns before it finishes.
      ScheduledPool.executeNormalTask(new HttpSendTask(this, data));
    }
    catch (Throwable e)
    {
      Logger.error("report error sendData", e);
    }
  }

  public abstract void onSuccess();

  public abstract void onFailure();
}
