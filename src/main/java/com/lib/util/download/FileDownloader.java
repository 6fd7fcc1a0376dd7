/*
 * Coalesces concurrent downloads of the same address. The first caller for a key registers a
 * listener set and builds a chain of tasks that the core event helper runs; later callers for that
 * key only add their listener. When the chain reports back through the shared feedback object, the
 * listener set is removed from the table and every listener gets onFileLoad. Then every listener
 * gets onFileLoadEnd, and finally the request's own callback, if any, is invoked. The static table
 * is guarded by the class monitor, which the synchronized static methods and the feedback block
 * both take.
 */
package com.lib.util.download;

import android.text.TextUtils;

import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.event.http.EventTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * 资源文件可以通过该类控制下载,同一地址只下载一次,下载结束后回调该地址的所有监听
 */
public class FileDownloader {
    public static final String TAG = "fileDownLoad";

    //一个下载地址对应多个监听,key为下载地址,value为下载的监听的集合
    private static Hashtable<String, Set<FileLoadListener>> callbacksByUrl = new Hashtable<String, Set<FileLoadListener>>();
    /**
     * Shared by every chain; it expects the DownloadRequest passed into the EventParams back as t
     * and ignores anything else.
     */
    private static EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int code, String msg, boolean result, T t) {
            if (t == null || !(t instanceof DownloadRequest)) {
                return;
            }
            DownloadRequest downLoadRequest = (DownloadRequest) t;
            //下载结束后，取出监听的集合，触发监听处理
            Set<FileLoadListener> listeners;
            synchronized (FileDownloader.class) {
                // Removing under the class lock means a caller registering after this point starts
                // a fresh download rather than joining one that has finished.
                listeners = callbacksByUrl.remove(downLoadRequest.getUrl());
            }
            if (listeners != null) {
                for (FileLoadListener listener : listeners) {
                    if (listener != null) {
                        listener.onFileLoad(result, downLoadRequest);
                    }
                }
                //所有onFileLoad回调之后再回调onFileLoadEnd
                for (FileLoadListener listener : listeners) {
                    if (listener != null) {
                        listener.onFileLoadEnd(result, downLoadRequest);
                    }
                }
            }
            // The per-request callback runs after both listener passes and reports the chain's
            // result with the request's tag and path.
            if (downLoadRequest.getCallback() != null) {
                downLoadRequest.getCallback().onDownloadResult(result, downLoadRequest.getTag(), downLoadRequest.getPath());
            }
        }
    };

    /**
     * 下载文件,有回调
     */
    public static void download(String url, String path, FileLoadListener listener) {
        startDownload(false, 0, url, path, null, listener);
    }

    /**
     * 下载文件,md5校验,有回调
     */
    public static void downloadWithMd5(String url, String path, String md5, FileLoadListener listener) {
        startDownload(false, 0, url, path, md5, listener);
    }

    /**
     * 下载文件并解压，有回调
     *
     * @param unzipMode 0和其他,其他的解压到原路径生成的同名文件夹,0表示解压到原文件所在文件夹
     */
    public static void downloadAndUnzip(int unzipMode, String url, String path, FileLoadListener listener) {
        startDownload(true, unzipMode, url, path, null, listener);
    }

    /**
     * 下载文件并解压，md5校验,有回调
     *
     * @param unzipMode 0和其他,其他的解压到原路径生成的同名文件夹,0表示解压到原文件所在文件夹
     */
    public static void downloadAndUnzipWithMd5(int unzipMode, String url, String path, String md5, FileLoadListener listener) {
        startDownload(true, unzipMode, url, path, md5, listener);
    }

    public static synchronized void startDownload(boolean needUnzip, int unzipMode, String url, String path, String md5, FileLoadListener listener) {
        boolean isNormal = registerListener(url, listener);
        if (isNormal) {
            DownloadRequest request = new DownloadRequest(md5, url, path, unzipMode);
            // A non-empty md5 lets ResourceDownloadTask reuse an existing file at path if its hash
            // matches, skipping the network.
            if (!TextUtils.isEmpty(md5)) {//md5不为空时,使用本地缓存
                request.setUseCache(true);
            }
            request.setUnzip(needUnzip);
            executeRequest(request);
        }
    }

    /**
     * Runs a caller-built request as is; its path and flags decide the task chain in
     * executeRequest.
     */
    public static synchronized void enqueueRequest(DownloadRequest request, FileLoadListener listener) {
        boolean isNormal = registerListener(request.getUrl(), listener);
        if (isNormal) {
            executeRequest(request);
        }
    }

    public static synchronized void downloadWithCallback(String url, String tag, String path, String md5, boolean useCache, FileLoadListener listener, FileDownloadCallback callback) {
        boolean isNormal = registerListener(url, listener);
        if (isNormal) {
            DownloadRequest request = new DownloadRequest(md5, url, path);
            // With a path set, this yields a file download followed by FileReadTask, which loads
            // the file's bytes into the request.
            request.setLoadToMemory(true);
            request.setTag(tag);
            request.setUseCache(useCache);
            request.setCallback(callback);
            executeRequest(request);
        }
    }

    public static synchronized void downloadWithSize(String url, long size, FileLoadListener listener) {
        boolean isNormal = registerListener(url, listener);
        if (isNormal) {
            // No path, so executeRequest picks NetDownloadTask, which fetches into memory and
            // checks the byte count against size.
            DownloadRequest request = new DownloadRequest(url, size);
            request.setLoadToMemory(true);
            executeRequest(request);
        }
    }

    public static synchronized void downloadWithSizeAndName(String tag, String url, long size, FileLoadListener listener) {
        boolean isNormal = registerListener(url, listener);
        if (isNormal) {
            DownloadRequest request = new DownloadRequest(url, size);
            // NetDownloadTask uses the tag as the directory for the saved copy, named from the
            // url's md5.
            request.setTag(tag);
            request.setWriteToFile(true);
            request.setLoadToMemory(true);
            executeRequest(request);
        }
    }

    /**
     * 把byte[]写入文件
     */
    public static synchronized void writeBytes(byte[] bytes, String path, String md5, FileLoadListener listener) {
        // Keyed by path, matching the url the bytes constructor sets, so the feedback finds these
        // listeners.
        boolean isNormal = registerListener(path, listener);
        if (isNormal) {
            DownloadRequest request = new DownloadRequest(bytes, path, md5);
            ArrayList<EventTask> tasks = new ArrayList<EventTask>();
            tasks.add(new FileWriteTask());
            EventParams params = new EventParams(tasks, request, feedbackListener, EventParams.Priority.NORMAL);
            CoreInitializer.getEventHelper().executeLinkedEvent(params);
        }
    }

    private static synchronized void executeRequest(DownloadRequest request) {
        ArrayList<EventTask> tasks = new ArrayList<EventTask>();
        // Chain order matters: the download must finish before unzip or read, and unzip takes
        // precedence over loading to memory. If path is null and loadToMemory is false, the chain
        // is empty.
        if (request.getPath() != null) {//保存文件的
            tasks.add(new ResourceDownloadTask());
            if (request.isUnzip()) {
                tasks.add(new UnzipTask());
            } else if (request.isLoadToMemory()) {
                tasks.add(new FileReadTask());
            }
        } else if (request.isLoadToMemory()) {//不保存只获取byte[]到内存的
            tasks.add(new NetDownloadTask());
        }
        EventParams params = new EventParams(tasks, request, feedbackListener, EventParams.Priority.NORMAL);
        CoreInitializer.getEventHelper().executeLinkedEvent(params);
    }

    /**
     * 登记监听,返回true表示该地址尚未在下载中,需要发起下载
     */
    private static synchronized boolean registerListener(String url, FileLoadListener listener) {
        // Returns false when the key is already in flight, so the caller must not start a second
        // download; the listener is notified when the first one ends.
        if (callbacksByUrl.containsKey(url)) {
            Set<FileLoadListener> listeners = callbacksByUrl.get(url);
            listeners.add(listener);
            return false;
        } else {
            // A HashSet keeps a given listener instance once, so registering it twice for a key
            // yields one call per pass; a null listener is kept but skipped by the feedback.
            Set<FileLoadListener> listeners = new HashSet<FileLoadListener>();
            callbacksByUrl.put(url, listeners);
            listeners.add(listener);
            return true;
        }
    }

}
