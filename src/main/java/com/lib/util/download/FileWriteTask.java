/*
 * Event task that writes a request's in-memory bytes to its path and then checks the written
 * file's md5. Any exception, including a null byte array or a hash mismatch, makes doTask return
 * false.
 */
package com.lib.util.download;

import android.text.TextUtils;

import com.lib.io.Md5Utils;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileWriteTask extends EventTask {
    private DownloadRequest request;
    public static final String TAG = "FileWriteTask";

    @Override
    public <Params> void inputs(Params params) {
        request = (DownloadRequest) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) request;
    }

    @Override
    public boolean doTask() {
        if (request != null) {
            try {
                // A null array makes the ByteArrayInputStream constructor throw, which lands in
                // the catch below.
                byte[] data = request.getBytes();
                File file = new File(request.getPath());
                FileOutputStream fos = new FileOutputStream(file);
                InputStream is = new ByteArrayInputStream(data);
                int n = 0;
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks; FileOutputStream truncates any existing file first.
                while ((n = is.read(buffer)) != -1)
                    fos.write(buffer, 0, n);
                fos.close();
                is.close();
                // Runs after the streams are closed so the hash covers the full written file.
                verifyMd5();
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * 校验md5
     */
    private void verifyMd5() throws DownloadException {
        // An empty md5 skips the check; a mismatch or unreadable file deletes the written file and
        // throws, so doTask reports failure.
        if (!TextUtils.isEmpty(request.getMd5())) {
            String originalMd5 = null;
            try {
                originalMd5 = Md5Utils.md5File(new File(request.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.getInstance().log(TAG, "file path: " + request.getPath() + "| original md5: " + originalMd5 + " | downLoad md5: " + request.getMd5());
            if (originalMd5 == null || !originalMd5.equalsIgnoreCase(request.getMd5())) {
                deleteFile(request.getPath());
                throw new DownloadException("md5 check failed,need retry");
            }
        }
    }

    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
