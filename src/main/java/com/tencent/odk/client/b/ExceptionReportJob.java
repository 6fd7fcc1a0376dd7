/*
 * Turns one caught throwable into a query-string report and either sends it or stores it. run
 * hashes the message plus stack trace into md5, builds the parameter string and, when the network
 * is up, claims that md5 in the manager's shared sendingMd5s set before sending. A job whose md5
 * is already claimed, or any job while offline, saves its report through ExceptionDbHelper
 * instead. Sending goes through ExceptionSendTask, whose callbacks read this job's md5 and
 * reportContent.
 */
package com.tencent.odk.client.b;

import android.content.Context;
import android.os.Build;

import com.tencent.odk.client.repository.AppRepository;
import com.tencent.odk.client.repository.ConfigRepository;
import com.tencent.odk.client.service.dispatch.NetworkInfo2;
import com.tencent.odk.client.service.dispatch.StatController;
import com.tencent.odk.client.utils.DateUtils;
import com.tencent.odk.client.utils.Logger;
import com.tencent.odk.client.utils.Md5Utils;
import com.tencent.odk.client.utils.SystemUtils;

public class ExceptionReportJob
  implements Runnable
{
  /**
   * Filled in run, and read later by buildRecord and the send callbacks.
   */
  String reportContent = "";
  Context context;
  private String errorMsg;
  private String threadName = "";
  private NetworkInfo2 networkInfo;
  private Throwable throwable;
  private ExceptionDbHelper dbHelper;
  private int reportType;
  private int errorCode;
  /**
   * Dedupe key from run; ExceptionSendTask.onFailure uses it to release the in-flight claim.
   */
  String md5 = "";

  public ExceptionReportJob(Context context, Throwable throwable, int errorCode, String threadName, String errorMsg, int reportType)
  {
    this.context = context;
    this.errorMsg = errorMsg;
    this.threadName = threadName;
    this.errorCode = errorCode;
    this.throwable = throwable;
    this.networkInfo = NetworkInfo2.getInstance(this.context);
    // The first getInstance call opens and checks the database on the constructing thread.
    this.dbHelper = ExceptionDbHelper.getInstance(this.context);
    this.reportType = reportType;
  }

  @Override
  public void run()
  {
    try
    {
      // Taken with a limit argument of 5000; the same call is repeated inside buildReportParams.
      String stackTrace = SystemUtils.getStackTraceString(this.throwable, 5000);
      String totalErrorMsg = this.errorMsg + stackTrace;
      this.md5 = Md5Utils.md5(totalErrorMsg);
      Logger.debug("totalErrorMsg = " + totalErrorMsg + ",md5 = " + this.md5);
      this.reportContent = buildReportParams(this.context, stackTrace, this.errorMsg, this.threadName, this.errorCode, this.reportType).toString();
      if (this.networkInfo.isNetworkAvailable()) {
        ExceptionReportManager manager = ExceptionReportManager.getInstance(this.context);
        // Check and add happen under one lock, so two jobs with the same md5 cannot both send.
        synchronized (manager.sendingMd5s) {
          if (manager.sendingMd5s.contains(this.md5)) {
            Logger.debug("this error has happend , only saved to db");
            saveLocally(this.reportContent);
            return;
          }
          manager.sendingMd5s.add(this.md5);
        }
        // Frequency 1 marks a live send.
        String requestUrl = buildRequestUrl(this.reportContent, System.currentTimeMillis(), 1);
        sendAsync(requestUrl);
      } else {
        saveLocally(this.reportContent);
      }
    } catch (Throwable t) {
      // Any failure, including while building the report, is logged and ends the job.
      Logger.error("HandleExceptionJob run", t);
    }
  }

  private void saveLocally(String content) {
    ExceptionRecord record = buildRecord(content);
    this.dbHelper.saveException(record);
  }

  /**
   * Sets content from reportContent, the current time and the job's md5; ExceptionDbHelper fills
   * id and times only when a matching row exists.
   */
  final ExceptionRecord buildRecord(String content) {
    ExceptionRecord record = new ExceptionRecord();
    record.setContent(this.reportContent);
    record.setLastOccurTime(System.currentTimeMillis());
    record.setMd5(this.md5);
    return record;
  }

  private void sendAsync(String content) {
    new ExceptionSendTask(this, content).sendData(content);
  }

  protected StringBuilder buildReportParams(Context context,
      String stackTrace, String errorMsg, String threadName,
      int errorCode, int reportType) {
    StringBuilder sb = new StringBuilder(200);
    // Types 1 to 3 pick the account prefix; any other type logs and returns an empty builder.
    switch (reportType) {
    case 1:
        sb.append("BossId=BOSS_ID_1&Pwd=BOSS_PASSWORD_1&appid=");
        break;
    case 2:
        sb.append("BossId=BOSS_ID_2&Pwd=BOSS_PASSWORD_2&appid=");
        break;
    case 3:
        sb.append("BossId=BOSS_ID_3&Pwd=BOSS_PASSWORD_3&appid=");
        break;
    default:
        Logger.warn("getBeginReportData unknow type:" + reportType);
        return sb;
    }
    sb.append(AppRepository.getAppKey(context));
    sb.append("&omgid=");
    StatController controller = StatController.getInstance(context);
    sb.append(controller.getDeviceId());
    sb.append("&omgbizid=");
    sb.append(controller.getAppKey());
    sb.append("&android_id=");
    sb.append(AppRepository.getAndroidId(context));
    sb.append("&model=");
    // Ampersands in device strings become '-' so they cannot split the key=value pairs.
    sb.append(Build.MODEL.replaceAll("&", "-"));
    sb.append("&mf=");
    sb.append(Build.MANUFACTURER.replaceAll("&", "-"));
    sb.append("&os=2");
    sb.append("&os_ver=");
    sb.append(Build.VERSION.RELEASE);
    sb.append("&sdk_ver=");
    sb.append("5.1.9.008");
    sb.append("&app_ver=");
    sb.append(AppRepository.getAppVersion(context));
    // Database version and package name are sent for types 2 and 3 only.
    if (reportType != 1) {
        sb.append("&db_ver=");
        sb.append(1);
        sb.append("&package_name=");
        sb.append(context.getPackageName());
    }
    sb.append("&rom=");
    sb.append(Build.FINGERPRINT.replaceAll(
        "&", "-"));
    sb.append("&op=");
    sb.append(ConfigRepository.getOperator(context));
    sb.append("&cn=");
    sb.append(
        ConfigRepository.getCn(context));
    sb.append("&ct=");
    sb.append(
        ConfigRepository.getCt(context));
    sb.append("&root=");
    sb.append(
        ConfigRepository.getRootFlag(context));
    sb.append("&error_code=");
    sb.append(errorCode);
    sb.append("&error_msg=");
    // A null message becomes empty instead of the text null.
    if (errorMsg == null)
      errorMsg = "";
    else
      errorMsg = errorMsg.replaceAll(
          "&", "-");
    sb.append(errorMsg);
    sb.append("&error_trace=");
    sb.append(
        SystemUtils.getStackTraceString(throwable, 5000));
    // Memory, storage, thread and process details are also sent for types 2 and 3 only.
    if (reportType != 1) {
        sb.append("&ram=");
        sb.append(
            ConfigRepository.getTotalRam(context));
        sb.append("&thread_name=");
        sb.append(threadName);
        sb.append("&free_ram=");
        sb.append(
            ConfigRepository.getFreeRam());
        sb.append("&free_sd=");
        sb.append(
            ConfigRepository.getFreeSdSpace(context));
        sb.append("&free_rom=");
        sb.append(
            ConfigRepository.getFreeRom());
        sb.append("&process_name=");
        sb.append(
            ConfigRepository.getProcessName(context));
    }
    return sb;
  }

  /**
   * Appends frequency, the time as yyyyMMddHHmmss and a random _dc value that makes each request
   * string differ, then passes the whole string through SystemUtils.sanitizeField. Example:
   * frequency 1 adds &frequency=1 before the time.
   */
  public static String buildRequestUrl(String content,
      long time, int frequency) {
    return SystemUtils.sanitizeField(new StringBuilder(content)
        .append("&frequency=").append(frequency).append("&time=")
        .append(DateUtils.format(time, "yyyyMMddHHmmss"))
        .append("&_dc=").append(Math.random()).toString());
  }
}
