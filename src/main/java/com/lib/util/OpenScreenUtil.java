/*
 * Shows a cached splash image and keeps that cache matched to the server config. updateConfig
 * stores the image URL and MD5 persistently and, ten seconds later, downloads the file to
 * imagePath unless the file already matches that MD5. On a later launch, showImage displays the
 * file only when both stored values are set and the file's MD5 matches. It then fires the caller's
 * onFinish once, three seconds later. showImage and the timer share the callback field, so a new
 * showImage call replaces any pending callback.
 */
package com.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.io.Md5Utils;
import com.lib.service.Logger;
import com.lib.util.download.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class OpenScreenUtil {
    private static final String TAG = "OpenScreenUtil";

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static OpenScreenUtil instance = null;
    private OpenScreenUtil() {}

    public static OpenScreenUtil getInstance() {
        if (instance == null) {
            instance = new OpenScreenUtil();
        }
        return instance;
    }

    private static final String KEY_IMAGE_URL = "open_screen_image_url";
    private static final String KEY_IMAGE_MD5 = "open_screen_image_md5";
    /**
     * Fixed location that DownloadTask writes and that showImage, checkMd5 and loadBitmap read. It
     * is computed when the singleton is built, so DeviceInfo's app context must be available by
     * then.
     */
    private String imagePath = DeviceInfo.getAppContext().getFilesDir().getAbsolutePath() + "/image/openScreenImage";

    public interface OpenScreenCallback {
        void onFinish();
    }

    private OpenScreenCallback callback;
    private BaseTimer delayer = new BaseTimer();
    /**
     * Clears the callback after calling it, so onFinish runs at most once per showImage.
     */
    private BaseTimer.TimerCallback delayCallback = new BaseTimer.TimerCallback() {
        @Override
        public void callback() {
            if (callback != null) {
                callback.onFinish();
                callback = null;
            }
        }
    };

    /**
     * Returns true only when a bitmap was put on the view. On false no timer is scheduled, so the
     * stored callback is not called for this request.
     */
    public boolean showImage(FocusImageView imageView, OpenScreenCallback callback) {
        this.callback = callback;
        boolean hasImage = false;
        if (new File(imagePath).exists()) {
            String url = (String) StorageUtil.getPersistent(KEY_IMAGE_URL, (Object) "");
            String md5 = (String) StorageUtil.getPersistent(KEY_IMAGE_MD5, (Object) "");
            // The stored URL is only checked for being non-empty, never loaded. updateConfig
            // writes empty strings when the config has no openScreen entry, which stops an old
            // file on disk from being shown.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5) && checkMd5(md5)) {
                Bitmap bitmap = loadBitmap();
                if (bitmap != null) {
                    Logger.getInstance().debug(TAG, "has openScreen image");
                    hasImage = true;
                    // onFinish fires 3000 ms after this point, on the BaseTimer, whether or not
                    // the view is still attached.
                    delayer.schedule(3000, delayCallback);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }
        Logger.getInstance().debug(TAG, "showOpenScreenImage hasImage = " + hasImage);
        return hasImage;
    }

    /**
     * configJson must be non-null. When "openScreen" is absent or lacks either field, empty values
     * are stored and no download is posted.
     */
    public void updateConfig(JSONObject configJson) {
        String imageUrl = "";
        String imageMd5 = "";
        JSONObject openScreenObj = configJson.optJSONObject("openScreen");
        if (openScreenObj != null) {
            imageUrl = openScreenObj.optString("imageUrl");
            imageMd5 = openScreenObj.optString("md5");
        }
        StorageUtil.putPersistent(KEY_IMAGE_URL, imageUrl);
        StorageUtil.putPersistent(KEY_IMAGE_MD5, imageMd5);
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imageMd5)) {
            // Posted to the main handler with a 10000 ms delay. The task itself only checks the
            // file and starts FileDownloader.
            DeviceInfo.getMainHandler().postDelayed(new DownloadTask(imageUrl, imageMd5), 10000);
        }
    }

    /**
     * Returns false when the file is missing, the expected MD5 is empty, or hashing throws. The
     * comparison ignores case, so upper- and lower-case hex digests both match.
     */
    private boolean checkMd5(String md5) {
        boolean valid = false;
        File file = new File(imagePath);
        try {
            if (file.exists() && !TextUtils.isEmpty(md5)) {
                String fileMd5 = Md5Utils.md5File(file);
                Logger.getInstance().debug(TAG, "md5Check fileMd5 = " + fileMd5);
                if (md5.equalsIgnoreCase(fileMd5)) {
                    valid = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.getInstance().debug(TAG, "md5Check result = " + valid);
        return valid;
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
     */
    private Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Captures the URL and MD5 at config time, so a later updateConfig posts its own task instead
     * of changing this one.
     */
    public class DownloadTask implements Runnable {

        String imageUrl;
        String imageMd5;

        public DownloadTask(String url, String md5) {
            this.imageUrl = url;
            this.imageMd5 = md5;
        }

        @Override
        public void run() {
            // Skips the download when the file on disk already matches, for example when the same
            // config arrives twice.
            if (!checkMd5(imageMd5)) {
                Logger.getInstance().debug(TAG, "download openScreen image url = " + imageUrl);
                FileDownloader.downloadWithMd5(imageUrl, imagePath, imageMd5, null);
            }
        }
    }
}
