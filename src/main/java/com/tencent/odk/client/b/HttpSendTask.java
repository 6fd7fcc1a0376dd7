/*
 * Runnable that posts one report string as bytes to the configured report URL, passing the task's
 * listener along with the post.
 */
package com.tencent.odk.client.b;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.FileWriter2;
import com.tencent.odk.client.utils.Logger;

class HttpSendTask
  implements Runnable
{
  final String content;
  final SendTask task;

  HttpSendTask(SendTask task, String content)
  {
    this.task = task;
    this.content = content;
  }

  @Override
  public void run()
  {
    try
    {
    	FileWriter2.post(StatConfig.getBossReportUrl(), this.content.getBytes(), task.listener);
    }
    catch (Throwable e)
    {
      // Errors are logged and not rethrown into the pool thread.
      Logger.error("report error http excute", e);
    }
  }
}
