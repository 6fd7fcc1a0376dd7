/*
 * Downloads the media for one QuestionDetail as a chain in which each download's listener starts
 * the next step. The order is background image, then the title image (only for questionShowType 0
 * or 2), then the answer images (only for answerShowType 0 or 2), then the title and answer audio.
 * After the last audio file it sets detail.ready to true and opens up file permissions. A failure
 * at the title, image or audio step sets ready to false and resets the detail. The steps share
 * saveDir and the imageUrls/audioUrls queues, which are drained from the front with remove(0).
 */
package com.hm.playsdk.parser;

import android.text.TextUtils;

import com.hm.playsdk.model.QuestionDetail;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;
import com.lib.util.ShellUtil;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileDownloader;
import com.lib.util.download.FileLoadListener;

import java.io.File;
import java.util.ArrayList;

public class QuestionImageDownloadTask extends EventTask {
    private final static String TAG = "QuestionDetailImageDownloadTask";
    private QuestionDetail detail;
    private String saveDir;
    private ArrayList<String> imageUrls;
    private ArrayList<String> audioUrls;

    public QuestionImageDownloadTask(QuestionDetail detail) {
        saveDir = "";
        this.detail = detail;
    }

    /**
     * Each successful image download pops the next URL from imageUrls and downloads it with this
     * same listener. An empty queue moves the chain on to the audio step.
     */
    private FileLoadListener imageListener = new FileLoadListener() {
        @Override
        public void onFileLoad(boolean success, DownloadRequest request) {
            if (success && request != null && request.isSuccess()) {//单个文件下载成功
                if (imageUrls.size() > 0) {
                    String url = imageUrls.remove(0);
                    Logger.getInstance().debug(TAG,"url = "+url);

                    FileDownloader.downloadWithSizeAndName(saveDir, url, getLengthFromUrl(url), imageListener);
                } else {//全部文件下载成功
                    downloadAudio();//下载音频文件
                    Logger.getInstance().debug(TAG, "picture download success");
                }
            } else {//文件下载失败
                Logger.getInstance().debug(TAG, "picture download fail");
                detail.ready = false;
                detail.reset();
            }
        }

        @Override
        public void onFileLoadEnd(boolean success, DownloadRequest request) {

        }
    };

    /**
     * Audio files are saved to detail.getLocalPath(url) rather than saveDir. Unlike the image
     * listener, this one checks only the success flag and not request.isSuccess().
     */
    private FileLoadListener audioListener = new FileLoadListener() {
        @Override
        public void onFileLoad(boolean success, DownloadRequest request) {
            if (success) {//单个文件下载成功
                if (audioUrls.size() > 0) {
                    String url = audioUrls.remove(0);
                    Logger.getInstance().debug(TAG,"url = "+url);
                    DownloadRequest downloadRequest = new DownloadRequest(
                            "", url, detail.getLocalPath(url));
                    FileDownloader.enqueueRequest(downloadRequest, audioListener);
                } else {//全部文件下载成功
                    // ready becomes true only here, after every queued audio file has loaded, or
                    // in downloadAudio when there is no audio at all.
                    detail.ready = true;
                    chmodFiles();
                    Logger.getInstance().debug(TAG, "audio download success");
                }
            } else {//文件下载失败
                Logger.getInstance().debug(TAG, "audio download fail");
                detail.ready = false;
                detail.reset();
            }
        }

        @Override
        public void onFileLoadEnd(boolean success, DownloadRequest request) {

        }
    };

    //标题图片下载完成后，开始下载答案选项
    private FileLoadListener titleListener = new FileLoadListener() {
        @Override
        public void onFileLoad(boolean success, DownloadRequest request) {
            if (success && request != null && request.isSuccess()) {//title下载成功，开始下载图片
                Logger.getInstance().debug(TAG,"title download success");
                downloadImages();
            } else {//文件下载失败
                Logger.getInstance().debug(TAG,"title download fail");
                detail.ready = false;
                detail.reset();
            }
        }

        @Override
        public void onFileLoadEnd(boolean success, DownloadRequest request) {

        }
    };

    //背景图下载完成后，下载其他素材
    private FileLoadListener backgroundListener = new FileLoadListener() {
        // The background outcome is only logged. A failed background download still lets the chain
        // continue.
        @Override
        public void onFileLoad(boolean success, DownloadRequest request) {
            Logger.getInstance().debug(TAG, "background download success : " + success);
            // Moves on to the title stage, which fetches the title image when the question has one.
            downloadTitle();
        }

        @Override
        public void onFileLoadEnd(boolean success, DownloadRequest request) {

        }
    };

    @Override
    public <Params> void inputs(Params inputs) {

    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) detail;
    }

    /**
     * Only starts the chain. The later steps run in the listener callbacks, so the return value
     * reflects only whether a save directory could be resolved, and outputs() returns the same
     * detail object whatever state the downloads are in.
     */
    @Override
    public boolean doTask() {
        boolean result = true;

        detail.reset();
        if (detail != null && detail.body != null) {
            // saveDir must be set before any step runs, because every listener and helper
            // downloads into it.
            saveDir = detail.getPath(true);
            if (TextUtils.isEmpty(saveDir)) {
                result = false;
            } else {
                if (!TextUtils.isEmpty(detail.body.backgroundImage)) {//下载背景图资源
                    int length = getLengthFromUrl(detail.body.backgroundImage);
                    FileDownloader.downloadWithSizeAndName(saveDir, detail.body.backgroundImage, length, backgroundListener);
                } else {//直接下载其它素材
                    downloadTitle();
                }
            }
        }

        return result;
    }

    /**
     * 获取文件size，取url中按"_"分隔的倒数第二段
     */
    private int getLengthFromUrl(final String url) {
        int length = 0;
        if (!TextUtils.isEmpty(url)) {
            String[] params = url.split("_");
            if (params != null && params.length > 1) {
                try {
                    length = Integer.valueOf(params[params.length - 2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Logger.getInstance().debug(TAG, "length = " + length);
        return length;
    }

    /**
     * 下载标题
     */
    private void downloadTitle() {
        if (detail != null && detail.body != null) {
            // Types 0 and 2 have a title image to fetch first. Every other type goes straight to
            // the answer images.
            if (detail.body.questionShowType != 0 && detail.body.questionShowType != 2) {//如果是口语题
                downloadImages();
            } else {
                int length = getLengthFromUrl(detail.body.imgUrl);
                FileDownloader.downloadWithSizeAndName(saveDir, detail.body.imgUrl, length, titleListener);
            }
        }
    }

    /**
     * 下载音频文件
     */
    private void downloadAudio() {
        if (detail != null && detail.body != null) {
            audioUrls = new ArrayList<>();
            if (!TextUtils.isEmpty(detail.body.audioUrl)) {
                audioUrls.add(detail.body.audioUrl);
            }
            if (detail.body.answers != null && detail.body.answers.size() > 0) {
                for (QuestionDetail.QuestionBody.AnswerItem answerItem : detail.body.answers) {
                    if (!TextUtils.isEmpty(answerItem.audioUrl)) {
                        audioUrls.add(answerItem.audioUrl);
                    }
                }

                //检查待下载的音频资源项是否完整
                if (audioUrls != null && audioUrls.size() > 0) {
                    // The audio set is complete only when the title and every answer have a URL.
                    // For example, 3 answers need 4 URLs, so a missing title or answer audio gives
                    // 3 and fails the whole detail.
                    if ((detail.body.answers.size() + 1) == audioUrls.size()) {//标题音频 + 选项音频
                        String url = audioUrls.remove(0);
                        Logger.getInstance().debug(TAG,"url = "+url);
                        DownloadRequest downloadRequest = new DownloadRequest(
                                "", url, detail.getLocalPath(url));
                        FileDownloader.enqueueRequest(
                                downloadRequest, audioListener);
                    } else {//音频文件资源不完整
                        Logger.getInstance().debug(TAG, "audio file not enough");
                        detail.ready = false;
                        detail.reset();
                    }
                } else {
                    detail.ready = true;
                    Logger.getInstance().debug(TAG, "has no audio, no need download");
                }
            }
        }
    }

    private void downloadImages() {
        if (detail != null && detail.body != null) {
            // Only answer types 0 and 2 carry images. Other types skip directly to the audio step.
            if (detail.body.answerShowType != 0 && detail.body.answerShowType != 2) {
                downloadAudio();//下载音频文件
                Logger.getInstance().debug(TAG, "not image type, no need download");
            } else {
                //准备图片答案资源
                if (detail.body.answers != null && detail.body.answers.size() > 0) {
                    imageUrls = new ArrayList<>();
                    for (QuestionDetail.QuestionBody.AnswerItem answerItem : detail.body.answers) {
                        // Every answer's imgUrl is queued, even an empty one.
                        imageUrls.add(answerItem.imgUrl);
                    }
                    //开始下载照片，以及音频文件
                    if (imageUrls.size() > 0) {
                        String url = imageUrls.remove(0);

                        FileDownloader.downloadWithSizeAndName(saveDir, url, getLengthFromUrl(url), imageListener);
                    }
                }
            }
        }
    }

    /**
     * Runs chmod 755 on the shared question folder, on this detail's directory, and on each direct
     * child of that directory. Any exception is printed and ignored, so a chmod failure does not
     * change ready.
     */
    private void chmodFiles() {
        try {
            if (detail != null) {
                ShellUtil.execCommand("chmod 755 " + DeviceInfo.getAppContext().getFilesDir().getAbsolutePath() + "/question/");
                String path = detail.getPath(false);
                ShellUtil.execCommand("chmod 755 " + path);
                File[] subFiles = new File(path).listFiles();
                if (subFiles != null && subFiles.length > 0) {
                    for (File file : subFiles) {
                        ShellUtil.execCommand("chmod 755 " + file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
