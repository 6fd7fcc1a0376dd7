/*
 * Shows a short Android toast with a message fixed at construction, using the context held in
 * AdCoreUtils.appContext when run.
 */
package com.tencent.adcore.utility;

import android.widget.Toast;

class ToastRunnable
  implements Runnable
{
  private final String message;

  ToastRunnable(String message)
  {
    this.message = message;
  }

  @Override
  public void run()
  {
    // Toast.makeText needs a thread with a Looper, so this should run on one such as the main
    // thread.
    Toast.makeText(AdCoreUtils.appContext, this.message, Toast.LENGTH_SHORT).show();
  }
}
