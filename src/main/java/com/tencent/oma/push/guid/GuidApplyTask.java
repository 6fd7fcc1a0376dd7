/*
 * Runs one guid fetch on a background thread started by applyGuidAsync and turns the result or any
 * thrown error into a single callback. The client's guidApplyRunning flag is always cleared before
 * the callback runs. Success needs no error message and a 32-character guid; otherwise onError
 * gets the server code, or -1, with the error text.
 */
package com.tencent.oma.push.guid;

import android.content.Context;

import com.tencent.oma.util.log.Logger;

import java.io.IOException;

class GuidApplyTask
  implements Runnable
{
  final Context context;
  final GuidCallBack callback;
  final GuidClient client;

  GuidApplyTask(GuidClient client, Context context, GuidCallBack callback)
  {
    this.client = client;
    this.context = context;
    this.callback = callback;
  }

  @Override
  public void run() {
    String guid = null;
    String errMsg = null;
    // Stays -1 for every failure except a server error, which supplies its own code.
    int code = -1;
    try
    {
      try {
        guid = this.client.fetchGuid(this.context);
      } catch (ServerException e) {
        code = e.getCode();
        errMsg = e.getErrorMessage();
        Logger.errorWithException("backend server error when apply guid " + e.toString(), e);
      } catch (NetworkException e) {
        errMsg = e.toString();
        Logger.errorWithException(e.toString(), e);
      } catch (IOException e) {
        errMsg = e.toString();
        Logger.errorWithException(e.toString(), e);
      }
      catch (Throwable e)
      {
        errMsg = e.toString();
        Logger.errorWithException("apply guid async err" + e.toString(), e);
      }

    }
    finally
    {
      // Cleared in finally and before the callback, so a call to applyGuidAsync from inside
      // onSuccess or onError is not rejected as already running.
      this.client.guidApplyRunning = false;
    }

    // If fetchGuid returns without throwing but gives a value that is not 32 characters, such as
    // an empty string, errMsg is still null and onError receives -1 with a null message.
    if (this.callback != null)
      if ((errMsg == null) && (this.client.isMd5Guid(guid)))
        this.callback.onSuccess(guid);
      else
        this.callback.onError(code, errMsg);
  }
}
