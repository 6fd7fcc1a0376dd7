/*
 * Keeps the local folder of open-screen ad creatives in step with the server's list and fetches
 * single creatives as bitmaps. A long-connection message of this object's type, or
 * requestOpenScreenAdList after a timer delay, requests the list. On success the list is read back
 * from memory storage, files whose creative id is no longer listed are deleted, and each listed
 * creative is downloaded with an MD5 check. downLoadByte fetches one creative into memory, passes
 * the decoded bitmap to a callback and also writes the bytes to that creative's file path.
 */
package com.lib.ad.open;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.lib.ad.open.define.AdDefine;
import com.lib.ad.open.tasks.AdHttpRequests;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.service.Logger;
import com.lib.trans.event.EventParams;
import com.lib.util.BaseTimer;
import com.lib.util.LongConnectionManager;
import com.lib.util.download.DownloadRequest;
import com.lib.util.download.FileDownloader;
import com.lib.util.download.FileLoadListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OpenScreenAdFileDownLoad {
    private static final String TAG = "OpenScreenAdFileDownLoad";
    private static final String TYPE_MORETV_AD = "moretv_ad";

    private static OpenScreenAdFileDownLoad mOpenScreenAdFileDownload;
    private List<AdDefine.OpenScreenAdInfo> mAdvertisementList = null;
    /**
     * Only one callback and item pair is kept: a later downLoadByte call replaces both, and a
     * result is delivered to whichever pair was set last.
     */
    private AdDownloadCallback mAdDownloadCallback = null;
    private AdDefine.OpenScreenAdInfo mInfo;
    /**
     * Maps a file name without extension, which is the creative id, to its absolute path; filled
     * by the folder scan and read when deleting stale files. Entries are only overwritten by key,
     * never removed.
     */
    private Map<String, String> mAdFiles = new HashMap<String, String>();

    public static OpenScreenAdFileDownLoad getInstance() {
        if (mOpenScreenAdFileDownload == null) {
            mOpenScreenAdFileDownload = new OpenScreenAdFileDownLoad();
        }
        return mOpenScreenAdFileDownload;
    }

    private OpenScreenAdFileDownLoad() {
        LongConnectionManager.getInstance().registerListener(TYPE_MORETV_AD, mLongMessageListener);
    }

    /**
     * 下载创意文件
     *
     * @param advertiseItem
     */
    public void downLoadFile(final AdDefine.OpenScreenAdInfo advertiseItem) {
        // Both URL and MD5 are required because the download is verified against md5; an item
        // missing either is skipped without a report.
        if (advertiseItem == null || TextUtils.isEmpty(advertiseItem.adMaterialUrl) ||
                TextUtils.isEmpty(advertiseItem.md5)) {
            return;
        }

        Logger.getInstance().log(TAG, "downLoadFile : url = " + advertiseItem.adMaterialUrl);

        String filePath = getAdFilePath(advertiseItem);
        // An empty path means the item was null or its built path resolved outside its folder, so
        // nothing is downloaded.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        FileDownloader.downloadWithMd5(advertiseItem.adMaterialUrl,
                filePath, advertiseItem.md5, null);
    }

    public void downLoadByte(final AdDefine.OpenScreenAdInfo advertiseItem, AdDownloadCallback callback) {
        // Stored before the null check so that the failure path below reports null to this same
        // callback.
        mAdDownloadCallback = callback;
        mInfo = advertiseItem;
        if (advertiseItem == null || TextUtils.isEmpty(advertiseItem.adMaterialUrl)) {
            if (mAdDownloadCallback != null) {
                mAdDownloadCallback.onBitMap(null);
            }
            return;
        }
        Logger.getInstance().log(TAG, "downLoadFile : url = " + advertiseItem.adMaterialUrl);

        FileDownloader.downloadWithSize(advertiseItem.adMaterialUrl, advertiseItem.size,
                mDownloadFeedback);
    }

    public void requestOpenScreenAdList() {
        BaseTimer delayTimer = new BaseTimer();
        // Each call creates its own BaseTimer, so two calls schedule two list requests; the delay
        // is 5 * 60 * 1000 = 300000.
        delayTimer.schedule(5 * 60 * 1000, new BaseTimer.TimerCallback() {
            @Override
            public void callback() {
                AdHttpRequests.requestOpenScreenAdList(mSyncOpenScreenAdListFeedback);
            }
        });
    }

    private EventParams.Feedback mSyncOpenScreenAdListFeedback = new EventParams.Feedback() {

        @Override
        public <T> void processFeedback(int flag, String errMsg,
                                        boolean success, T data) {
            Logger.getInstance().log(TAG, "mSyncOpenScreenAdListFeedback : success = " + success);
            if (success) {
                // The data argument is ignored; the list is read from memory storage under
                // "open_screen_ad_list", so it has to be stored there before this callback runs.
                List<AdDefine.OpenScreenAdInfo> adList = (List<AdDefine.OpenScreenAdInfo>) CoreInitializer
                        .getStorageManager().getMemoryData("open_screen_ad_list");
                // A missing or empty list changes nothing on disk, so stale files stay until a
                // non-empty list arrives.
                if (adList != null && adList.size() > 0) {
                    syncOpenScreenAdList(adList);
                }
            }
        }
    };

    /**
     * 返回存储路径
     */
    public String getAdFilePath(AdDefine.OpenScreenAdInfo advertiseItem) {
        if (advertiseItem == null) {
            return "";
        }
        String dirPath = getFileDirPath(advertiseItem.adType);
        // For example creativeId 12 and format mp4 on a non-VIDEO item give <files
        // dir>/image/12.mp4.
        String path = dirPath + "/" + advertiseItem.creativeId + "." + advertiseItem.format;
        return isInsideDir(dirPath, new File(path)) ? path : "";
    }

    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended before the prefix test so a sibling such as image2 next to
            // image does not count as inside; a path that cannot be resolved counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 返回存储路径文件夹
     */
    private String getFileDirPath(String adType) {
        String dirPath = null;
        // Only the VIDEO type can use external storage; every other type, null included, goes to
        // the internal image folder.
        if (AdDefine.VIDEO.equals(adType)) {
            dirPath = chooseFileDirPath();
        } else {
            dirPath = PageManager.getInstance().getTopActivity().getFilesDir().getAbsolutePath() + "/image";
        }

        File file = new File(dirPath);
        if (!file.exists()) {
            // mkdir creates only the last level, so the parent must already exist; the new folder
            // is then restricted with chmod 700 as an external command, and a failure to run it is
            // only logged.
            file.mkdir();

            try {
                exec("chmod 700 " + file);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.getInstance().log(TAG, "file Permission: " + e.toString());
            }
        }
        return dirPath;
    }

    /**
     * 返回可用的存储文件夹
     */
    private String chooseFileDirPath() {
        Object object = CoreInitializer.getStorageManager()
                .getSharedPreferenceData(
                        "open_screen_ad_is_sdcard", false, 2);
        // Anything but a stored Boolean, null included, counts as false, so internal storage is
        // the default.
        boolean nowSdc = (object instanceof Boolean ? (Boolean) object : false);
        // 当前使用SD卡存储
        if (nowSdc) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/video";
        }
        return PageManager.getInstance().getTopActivity().getFilesDir().getAbsolutePath() + "/video";
    }

    private LongConnectionManager.MessageListener mLongMessageListener = new LongConnectionManager.MessageListener() {

        @Override
        public void onReceiveLongMessage(String type, String message) {
            Logger.getInstance().log(
                    TAG,
                    "onReceiveLongMessage : type = " + type + " msg = "
                            + message);
            // Only messages of this object's type whose JSON has msgType "content" trigger a list
            // request, sent at once without the timer delay; malformed JSON is caught and printed.
            if (TYPE_MORETV_AD.equals(type) && !TextUtils.isEmpty(message)) {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String msgType = jsonObject.optString("msgType");
                    if ("content".equals(msgType)) {
                        AdHttpRequests
                                .requestOpenScreenAdList(mSyncOpenScreenAdListFeedback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private FileLoadListener mDownloadFeedback = new FileLoadListener() {
        @Override
        public void onFileLoadEnd(boolean success, DownloadRequest downloadRequest) {

        }

        @Override
        public void onFileLoad(boolean success, DownloadRequest downloadRequest) {
            Logger.getInstance().log(TAG, "mDownloadFeedback : success = " + success);
            if (success && downloadRequest != null) {
                byte[] bytes = downloadRequest.getBytes();
                if (bytes != null && bytes.length > 0) {
                    // decodeByteArray returns null when the bytes are not a decodable image, in
                    // which case the callback receives null.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(downloadRequest.getBytes(), 0, downloadRequest.getBytes().length);
                    if (mAdDownloadCallback != null) {
                        mAdDownloadCallback.onBitMap(bitmap);
                    }

                    if (mInfo != null) {
                        String filePath = getAdFilePath(mInfo);
                        if (!TextUtils.isEmpty(filePath)) {
                            // Saved under the same path downLoadFile uses, with mInfo's md5, so
                            // the creative lands in the folder that the list sync manages.
                            FileDownloader.writeBytes(bytes, filePath, mInfo.md5, null);
                        }
                    }
                } else {
                    if (mAdDownloadCallback != null) {
                        mAdDownloadCallback.onBitMap(null);
                    }
                }
            } else {
                if (mAdDownloadCallback != null) {
                    mAdDownloadCallback.onBitMap(null);
                }
            }
        }
    };

    private void syncOpenScreenAdList(List<AdDefine.OpenScreenAdInfo> list) {
        if (list != null && list.size() > 0) {
            // 清除本地文件
            for (String f : needDeleteFileList(list)) {
                deleteFile(mAdFiles.get(f));
            }

            // 更新文件
            for (AdDefine.OpenScreenAdInfo t : list) {
                downLoadFile(t);
            }
        }
    }

    /**
     * 删除文件
     */
    private void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File adFile = new File(path);
            if (adFile.exists()) {
                adFile.delete();
            }
        }
    }

    /**
     * 根据creativeId 得到需要删除的
     *
     * @param list
     * @return
     */
    private List<String> needDeleteFileList(List<AdDefine.OpenScreenAdInfo> list) {
        List<String> localFiles = getLocalAdFiles();
        List<String> currentIds = new ArrayList<String>();

        for (AdDefine.OpenScreenAdInfo t : list) {
            // Ids become strings with + "" so they equal the file-name keys; for example listed
            // ids 1 and 2 with local files 1, 2 and 3 leave ["3"] to delete.
            currentIds.add(t.creativeId + "");
        }
        localFiles.removeAll(currentIds);
        return localFiles;
    }

    /**
     * 获取本地文件列表
     *
     * @return
     */
    private ArrayList<String> getLocalAdFiles() {
        ArrayList<String> list = new ArrayList<String>();
        // The video folder scanned is whichever one the storage flag picks now, so files left in
        // the other video folder are not listed.
        list.addAll(getAdDirFile(getFileDirPath(AdDefine.PICTURE)));
        list.addAll(getAdDirFile(getFileDirPath(AdDefine.VIDEO)));
        return list;
    }

    /**
     * 获取文件名列表，去掉后缀名
     *
     * @param dir
     * @return
     */
    private List<String> getAdDirFile(String dir) {
        List<String> list = new ArrayList<String>();
        File folder = new File(dir);
        File[] files = folder.listFiles();

        if (files != null) {
            for (File file : files) {
                if (!file.isDirectory()) {
                    // Names with no dot are skipped; the key is the part before the last dot, so
                    // a.b.jpg gives a.b. Files sharing a key, such as 5.jpg and 5.png, map to
                    // whichever is seen last.
                    int dex = file.getName().lastIndexOf(".");
                    if (dex >= 0) {
                        String key = file.getName().substring(0, dex);
                        mAdFiles.put(key, file.getAbsolutePath());
                        list.add(key);
                    }
                }
            }
        }
        return list;
    }

    public static void exec(String cmd) throws IOException {
        Logger.getInstance().log(TAG, "cmd:" + cmd);
        // Logs the process's standard output line by line and returns once that stream ends,
        // without checking the exit status.
        Process ps = Runtime.getRuntime().exec(cmd);
        BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));

        String line = "";
        while ((line = br.readLine()) != null) {
            Logger.getInstance().log(TAG, "burrerfer:  " + line);
        }
    }

    public interface AdDownloadCallback {
        void onBitMap(Bitmap bitmap);
    }

}
