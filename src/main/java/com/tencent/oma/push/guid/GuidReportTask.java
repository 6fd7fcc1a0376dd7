/*
 * Carries out one guid report off the caller's thread; GuidClient.startReport creates it with the
 * mid and extra params to send. It hands the work to doReport and maps each failure to a code and
 * message. It clears guidReportRunning in finally so later reports can start, and only then
 * notifies the optional callback.
 */
package com.tencent.oma.push.guid;

import android.content.Context;

import com.tencent.oma.util.log.Logger;

import java.io.IOException;
import java.util.Map;

class GuidReportTask
  implements Runnable
{
  final Context context;
  final GuidReportCallBack callback;
  final GuidClient client;
  final String mid;
  final Map params;

  GuidReportTask(GuidClient client, Context context, String mid,Map params, GuidReportCallBack callback) {
    this.client = client;
    this.context = context;
    this.mid = mid;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public void run() {
    boolean reported = false;
    // Stays -1 unless the server replied with a non-zero code.
    int code = -1;
    String errMsg = null;
    try
    {
      reported = this.client.doReport(this.context,this.mid,this.params);
    } catch (IOException e) {
      errMsg = e.toString();
      Logger.errorWithException(errMsg, e);
    } catch (NetworkException e) {
      errMsg = e.toString();
      Logger.errorWithException(errMsg, e);
    } catch (ServerException e) {
      code = e.getCode();
      errMsg = e.getErrorMessage();
      Logger.errorWithException(e.toString(), e);
    } catch (Throwable e) {
      errMsg = e.toString();
      Logger.errorWithException("guid report async err " + errMsg, e);
    } finally {
      this.client.guidReportRunning = false;
    }
    // doReport either returns true or throws, so reported is false exactly when a catch ran and
    // errMsg holds its text.
    if ((this.callback != null) && (reported)) {
      this.callback.onSuccess();
    } else if (this.callback != null)
      this.callback.onError(code, errMsg);
  }
}
