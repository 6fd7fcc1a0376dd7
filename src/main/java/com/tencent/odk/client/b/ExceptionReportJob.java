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

/**
 * Turns one throwable into a report string. It sends the report when the network is available and
 * stores it in the exception database otherwise.
 */
public class ExceptionReportJob
  implements Runnable
{
  String reportContent = "";
  Context context;
  private String errorMsg;
  private String threadName = "";
  private NetworkInfo2 networkInfo;
  private Throwable throwable;
  private ExceptionDbHelper dbHelper;
  private int reportType;
  private int errorCode;
  String md5 = "";

  public ExceptionReportJob(Context paramContext, Throwable paramThrowable, int paramInt1, String paramString1, String paramString2, int paramInt2)
  {
    this.context = paramContext;
    this.errorMsg = paramString2;
    this.threadName = paramString1;
    this.errorCode = paramInt1;
    this.throwable = paramThrowable;
    this.networkInfo = NetworkInfo2.getInstance(this.context);
    this.dbHelper = ExceptionDbHelper.getInstance(this.context);
    this.reportType = paramInt2;
  }

  @Override
  public void run()
  {
    try
    {
      String localObject1 = SystemUtils.getStackTraceString(this.throwable, 5000);
      String str = this.errorMsg + localObject1;
      // The md5 of message plus trace (trace capped at 5000) identifies repeat occurrences. The
      // same key is used by sendingMd5s and by the md5 column.
      this.md5 = Md5Utils.md5(str);
      Logger.debug("totalErrorMsg = " + str + ",md5 = " + this.md5);
      this.reportContent = buildReportParams(this.context, localObject1, this.errorMsg, this.threadName, this.errorCode, this.reportType).toString();
      if (this.networkInfo.isNetworkAvailable()) {
        ExceptionReportManager localObject2 = ExceptionReportManager.getInstance(this.context);
        // Checking and adding under the set's lock means only one job per md5 sends at a time, and
        // later ones are only stored. ExceptionSendTask.onFailure removes the entry.
        synchronized (localObject2.sendingMd5s) {
          if (localObject2.sendingMd5s.contains(this.md5)) {
            Logger.debug("this error has happend , only saved to db");
            saveLocally(this.reportContent);
            return;
          }
          localObject2.sendingMd5s.add(this.md5);
        }
        // Each send appends frequency 1 and the current time.
        String localObject3 = buildRequestUrl(this.reportContent, System.currentTimeMillis(), 1);
        sendAsync(localObject3);
      } else {
        saveLocally(this.reportContent);
      }
    } catch (Throwable localThrowable) {
      Logger.error("HandleExceptionJob run", localThrowable);
    }
  }

  private void saveLocally(String paramString) {
    ExceptionRecord localExceptionRecord = buildRecord(paramString);
    this.dbHelper.saveException(localExceptionRecord);
  }

  final ExceptionRecord buildRecord(String paramString) {
    ExceptionRecord localExceptionRecord = new ExceptionRecord();
    localExceptionRecord.setContent(this.reportContent);
    localExceptionRecord.setLastOccurTime(System.currentTimeMillis());
    localExceptionRecord.setMd5(this.md5);
    return localExceptionRecord;
  }

  private void sendAsync(String paramString) {
    new ExceptionSendTask(this, paramString).sendData(paramString);
  }

  /**
   * Builds the report as &-joined key=value pairs. Build strings and error_msg have "&" replaced
   * by "-" so they cannot split a field. An unknown type logs a warning and returns an empty
   * builder.
   */
  protected StringBuilder buildReportParams(Context paramContext,
      String paramString1, String paramString2, String paramString3,
      int paramInt1, int paramInt2) {
    StringBuilder localStringBuilder = new StringBuilder(200);
    switch (paramInt2) {
    case 1:
        localStringBuilder.append("BossId=BOSS_ID_1&Pwd=BOSS_PASSWORD_1&appid=");
        break;
    case 2:
        localStringBuilder.append("BossId=BOSS_ID_2&Pwd=BOSS_PASSWORD_2&appid=");
        break;
    case 3:
        localStringBuilder.append("BossId=BOSS_ID_3&Pwd=BOSS_PASSWORD_3&appid=");
        break;
    default:
        Logger.warn("getBeginReportData unknow type:" + paramInt2);
        return localStringBuilder;
    }
    localStringBuilder.append(AppRepository.getAppKey(paramContext));
    localStringBuilder.append("&omgid=");
    StatController localObject = StatController.getInstance(paramContext);
    StatController localStatController = localObject;
    localStringBuilder.append(localStatController.getDeviceId());
    localStringBuilder.append("&omgbizid=");
    localStringBuilder.append(localStatController.getAppKey());
    localStringBuilder.append("&android_id=");
    localStringBuilder.append(AppRepository.getAndroidId(paramContext));
    localStringBuilder.append("&model=");
    localStringBuilder.append(Build.MODEL.replaceAll("&", "-"));
    localStringBuilder.append("&mf=");
    localStringBuilder.append(Build.MANUFACTURER.replaceAll("&", "-"));
    localStringBuilder.append("&os=2");
    localStringBuilder.append("&os_ver=");
    localStringBuilder.append(Build.VERSION.RELEASE);
    localStringBuilder.append("&sdk_ver=");
    localStringBuilder.append("5.1.9.008");
    localStringBuilder.append("&app_ver=");
    localStringBuilder.append(AppRepository.getAppVersion(paramContext));
    // Types 2 and 3 add db_ver and package_name here, plus ram, thread and storage fields further
    // down. Type 1 leaves them out.
    if (paramInt2 != 1) {
        localStringBuilder.append("&db_ver=");
        localStringBuilder.append(1);
        localStringBuilder.append("&package_name=");
        localStringBuilder.append(paramContext.getPackageName());
    }
    localStringBuilder.append("&rom=");
    localStringBuilder.append(Build.FINGERPRINT.replaceAll(
        "&", "-"));
    localStringBuilder.append("&op=");
    localStringBuilder.append(ConfigRepository.getOperator(paramContext));
    localStringBuilder.append("&cn=");
    localStringBuilder.append(
        ConfigRepository.getCn(paramContext));
    localStringBuilder.append("&ct=");
    localStringBuilder.append(
        ConfigRepository.getCt(paramContext));
    localStringBuilder.append("&root=");
    localStringBuilder.append(
        ConfigRepository.getRootFlag(paramContext));
    localStringBuilder.append("&error_code=");
    localStringBuilder.append(paramInt1);
    localStringBuilder.append("&error_msg=");
    // A null message is sent as an empty error_msg.
    if (paramString2 == null)
      paramString2 = "";
    else
      paramString2 = paramString2.replaceAll(
          "&", "-");
    localStringBuilder.append(paramString2);
    localStringBuilder.append("&error_trace=");
    // Reads the throwable field; none of the parameters is used here.
    localStringBuilder.append(
        SystemUtils.getStackTraceString(throwable, 5000));
    if (paramInt2 != 1) {
        localStringBuilder.append("&ram=");
        localStringBuilder.append(
            ConfigRepository.getTotalRam(paramContext));
        localStringBuilder.append("&thread_name=");
        localStringBuilder.append(paramString3);
        localStringBuilder.append("&free_ram=");
        localStringBuilder.append(
            ConfigRepository.getFreeRam());
        localStringBuilder.append("&free_sd=");
        localStringBuilder.append(
            ConfigRepository.getFreeSdSpace(paramContext));
        localStringBuilder.append("&free_rom=");
        localStringBuilder.append(
            ConfigRepository.getFreeRom());
        localStringBuilder.append("&process_name=");
        localStringBuilder.append(
            ConfigRepository.getProcessName(paramContext));
    }
    return localStringBuilder;
  }

  /**
   * Example: content "a=1", frequency 1 gives "a=1&frequency=1&time=<formatted>&_dc=<random>". The
   * random _dc makes each request string differ.
   */
  public static String buildRequestUrl(String paramString,
      long paramLong, int paramInt) {
    return SystemUtils.sanitizeField(new StringBuilder(paramString)
        .append("&frequency=").append(paramInt).append("&time=")
        .append(DateUtils.format(paramLong, "yyyyMMddHHmmss"))
        .append("&_dc=").append(Math.random()).toString());
  }
}
