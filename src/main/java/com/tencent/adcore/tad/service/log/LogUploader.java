/*
 * Collects log files under an external-storage directory and uploads them one by one through a
 * proxy request, retrying each file a limited number of times. init must run first, since it sets
 * logDir and creates uploadRequest with this object as its listener. resumeUpload sends the first
 * entry of logFiles. After that the network callbacks drive the sequence: a success deletes the
 * sent file and sends the next one, and a failure resends the same index until curRetry reaches
 * retryLimit, then skips ahead. curIndex, curRetry, curFile and fileDate hold the state of the
 * file in flight, and each step is reported to the listener.
 */
package com.tencent.adcore.tad.service.log;

import android.content.Context;
import android.os.Environment;

import com.tencent.adcore.tad.core.logger.LogFileWriter;
import com.tencent.adcore.tad.core.logger.LoggerRegistry;
import com.tencent.adcore.tad.core.network.NetworkListener;
import com.tencent.adcore.tad.core.network.NetworkManager;
import com.tencent.adcore.tad.core.network.NetworkRequest;
import com.tencent.adcore.tad.serverproxy.ProxyRequest;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.IoUtils;
import com.tencent.adcore.utility.TaskManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class LogUploader implements NetworkListener {

  static int MAX_FILES = 7;

  /**
   * Attempts per file, counting the first: sends start at curRetry 1 and onUploadFailure resends
   * while curRetry is below 3, so a file goes out at most three times (curRetry 1, 2, 3) before
   * the uploader moves on.
   */
  private static int retryLimit = 3;

  /**
   * 1-based attempt counter for the file at curIndex.
   */
  private int curRetry = 1;

  /**
   * Passed to every LogFileWriter that startLog creates; 500 * 1024 = 512000 bytes.
   */
  private int chunkSize = 500 * 1024; // 500KB

  /**
   * Set by init to <external storage>/tad/<package name>/log/ with a trailing separator; it stays
   * null until init runs.
   */
  String logDir;

  /**
   * Time string that parseFileTime built for the file at curIndex; it goes with every per-file
   * listener callback.
   */
  private String fileDate;

  private static LogUploader instance = new LogUploader();

  private LogFileWriter logWriter = null;

  LogUploadListener listener;

  private ProxyRequest uploadRequest;

  private boolean firstRun = true;

  ArrayList<File> logFiles;

  /**
   * -1 means no file in progress, so the next uploadFile call counts as a new file and not as a
   * retry.
   */
  private int curIndex = -1;

  private File curFile = null;

  private LogUploader() {

  }

  public static LogUploader getInstance() {
    return instance;
  }

  public void init(Context context) {
    logDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "tad" + File.separator + context.getApplicationContext().getPackageName() + File.separator
        + "log" + File.separator;

    // Passing this as the listener makes onResponse, onError and onComplete below the only drivers
    // of the upload sequence.
    uploadRequest = new ProxyRequest(NetworkManager.getInstance(), this);
  }

  public void setListener(LogUploadListener listener) {
    this.listener = listener;
  }

  public void startUpload(LogUploadListener listener) {
    this.listener = listener;
    uploadRequest.start();
  }

  /**
   * 开始写日志
   */
  public void startLog() {
    // Depends on logDir, so init must have been called first.
    logWriter = new LogFileWriter(logDir, chunkSize);
    LoggerRegistry.register(logWriter);
  }

  /**
   * 取消注册Log writer
   */
  public void stopLog() {
    if (logWriter != null) {
      LoggerRegistry.unregister(logWriter);
      logWriter.close();
    }

  }

  /**
   * 传入index，上传某一个日志文件；如果最近一次上传不是这个log文件，那么重置retry标志
   */
  private boolean uploadFile(int index) {
    // Returns false without sending when logFiles is null or the index is at or past its size.
    if (logFiles != null && logFiles.size() > index) {
      File f = logFiles.get(index);
      if (f == null || f.isDirectory() || !f.exists())
        return false;

      // The same index again counts as a retry, e.g. a resend of index 2 after a failure raises
      // curRetry from 1 to 2; a new index resets the counter and caches the file and its time.
      if (curIndex == index)
        curRetry++;
      else {
        curRetry = 1;
        curIndex = index;
        fileDate = parseFileTime(f);
        curFile = f;
      }

      sendChunk(f, fileDate, index, logFiles.size());
      return true;
    }
    return false;
  }

  /**
   * 发送一个chunk
   */
  private void sendChunk(File f, String date, int index, int size) {
    // The payload is the JSON header bytes, one zero byte, then the whole file. For example, a
    // 20-byte header and a 100-byte file give 20 + 100 + 1 = 121 bytes, with byte 20 set to 0 and
    // the file data starting at offset 21.
    JSONObject array = new JSONObject();
    try {
      byte[] logBuff = IoUtils.readFileBytes(f);
      array.put("data", AdCoreUtils.buildRequestParams(""));
      array.put("length", logBuff.length);
      array.put("filename", parseFileTime(f));
      array.put("total_seqs", size);
      array.put("cur_seq", index);
      byte[] header = array.toString().getBytes();
      int length = header.length + logBuff.length + 1;
      byte[] sendBuff = new byte[length];
      System.arraycopy(header, 0, sendBuff, 0, header.length);
      sendBuff[header.length] = 0;
      System.arraycopy(logBuff, 0, sendBuff, header.length + 1,
          logBuff.length);
      uploadRequest.send(sendBuff);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 由所在目录名的日期和文件名的时间得到日志时间
   */
  private String parseFileTime(File f) {
    // The file name is parsed as an hh-mm-ss time and the parent directory name as a yyyy-MM-dd
    // day, and their millisecond values are added; any ParseException leaves the empty string.
    String fileTime = "";
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss");
      SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

      Date date = sdf.parse(f.getName());
      String dir = f.getParentFile().getName();
      Date day = sdf2.parse(dir);
      long curTime = day.getTime() + date.getTime();
      Date now = new Date(curTime);
      fileTime = new SimpleDateFormat("yyyy-MM-dd[hh:mm:ss]").format(now);
    } catch (ParseException e) {
      // do nothing
    }

    return fileTime;
  }

  /**
   * 删除所有日志文件
   */
  public void clearLogs() {
    AdCoreUtils.deleteRecursively(new File(logDir));
  }

  /**
   * 续传上一条未传完的日志
   */
  public void resumeUpload(LogUploadListener listener) {
    // The listener is stored before the first file is sent, so it also hears a failure.
    this.listener = listener;
    // Resetting to -1 makes uploadFile(0) start a fresh retry count even if index 0 was the last
    // file tried.
    curIndex = -1;
    if (uploadFile(0)) {
      firstRun = false;
      if (this.listener != null)
        this.listener.onFileUploading(curIndex, fileDate);
    } else {

      if (this.listener != null)
        this.listener.onUploadFailed();

    }
  }

  /**
   * 扫描log文件目录
   */
  public void scanLogs() {
    // Scanning runs as a task on the TaskManager pool, not on the caller's thread.
    TaskManager.getInstance().executeInPoolB(new LogScanTask(this));
  }

  /**
   * 计算指定日志距今多少天
   * 
   * @param fileDate
   *            日志文件日期
   * @return 天数
   */
  public int daysSince(String fileDate) {
    // Today is formatted and parsed through the same pattern, which cuts it to day precision, so
    // the difference divided by 86,400,000 ms counts whole days; a file dated three days back
    // gives 3, and an unparseable date gives -1.
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Date startDate = sdf.parse(fileDate);
      String nowStr = sdf.format(new Date(System.currentTimeMillis()));
      Date endDate = sdf.parse(nowStr);
      long days = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);
      return Integer.parseInt(String.valueOf(days));
    } catch (ParseException e) {
    }
    return -1;
  }

  private void onUploadSuccess() {
    if (listener != null)
      listener.onFileUploaded(curIndex, fileDate);

    // Only files that uploaded successfully are deleted; skipped files stay on disk.
    if (curFile != null) {
      curFile.delete();
      curFile = null;
    }

    // A success at the last index, e.g. index 4 of 5 files, ends the run with onAllUploaded.
    if (curIndex >= logFiles.size() - 1) {
      listener.onAllUploaded();
    }
    else {
      if (uploadFile(curIndex + 1)) {
        if (listener != null)
          listener.onFileUploading(curIndex, fileDate);
      } else {

        listener.onUploadFailed();

      }
    }
  }

  /**
   * 失败后，如果没有超过retry，那么重试
   */
  private void onUploadFailure() {
    // When the attempts are used up, the uploader moves to the next file as onUploadSuccess does,
    // but keeps the failed file on disk; if a resend of the same index returns false, no callback
    // is made.
    if (curRetry >= retryLimit) {
      if (curIndex >= logFiles.size() - 1) {
        listener.onAllUploaded();
      } else {
        if (uploadFile(curIndex + 1)) {
          if (listener != null)
          {
            listener.onFileUploading(curIndex, fileDate);
          }
        } else {



          listener.onUploadFailed();
          

        }
      }
    } else {
      if (uploadFile(curIndex)) {
        if (listener != null)
        {
          listener.onFileUploading(curIndex, fileDate);
        }
      }
    }
  }

  @Override
  public void onResponse(NetworkRequest request, String response) {
    // Callbacks are sorted by request type, and only ProxyRequest instances are handled.
    if ((request.getType() == "dyeing") && (request instanceof ProxyRequest)) {
      if (listener != null)
        listener.onDyeingSuccess();
    }

    if (request.getType() == "logUpload" && request instanceof ProxyRequest) {
      this.onUploadSuccess();
    }

  }

  @Override
  public void onError(NetworkRequest request, byte errorNo, String errMsg) {
    if ((request.getType() == "dyeing") && (request instanceof ProxyRequest)) {

      if (listener != null)
        listener.onDyeingFailed(request.getData());
    }

    if (request.getType() == "logUpload" && request instanceof ProxyRequest) {
      this.onUploadFailure();

    }

  }

  @Override
  public void onComplete(NetworkRequest request) {
    // onComplete is handled exactly like onError for both request types.
    if ((request.getType() == "dyeing") && (request instanceof ProxyRequest)) {

      if (listener != null)
        listener.onDyeingFailed(request.getData());
    }

    if (request.getType() == "logUpload" && request instanceof ProxyRequest) {

      this.onUploadFailure();

    }

  }


}
