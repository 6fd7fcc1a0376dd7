/*
 * Static helpers for local files plus one HTTP download: write a string as UTF-8, read a text
 * file, delete, rename with replacement, copy, and download a URL into a file. Failures are
 * printed or logged and reported through the return value (false, or null from readFile) instead
 * of being thrown, within the exception types each method catches.
 */
package com.belravex.player.utils;

import com.belravex.log.PlayerLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Overwrites any existing content. A missing parent directory makes createNewFile throw
     * IOException, which is printed, and the write is skipped. Null content throws a
     * NullPointerException, which is not caught.
     */
    public static void writeFile(String strFilePath, String content) {

        File file;
        file = new File(strFilePath);

        try {

            if (!file.exists()) {
                file.createNewFile();
            }

            // false opens the file in truncate mode, so shorter new content leaves no trailing old
            // bytes.
            FileOutputStream stream = new FileOutputStream(file, false);
            stream.write(content.getBytes("utf-8"));
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only when the file does not exist; an IOException in the middle of reading
     * returns the text gathered so far.
     */
    public static String readFile(String strFilePath) {
        StringBuffer sBuffer = new StringBuffer();
        String content = null;
        File file;
        file = new File(strFilePath);
        if (!file.exists()) {
            return content;
        }
        BufferedReader br = null;
        try {
            FileInputStream inStream = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(
                    inStream));
            // readLine strips line terminators and nothing adds them back, so a file containing
            // "a\nb\n" reads as "ab". The reader uses the platform default charset, while
            // writeFile writes UTF-8.
            while ((content = br.readLine()) != null) {
                sBuffer.append(content);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        content = sBuffer.toString();
        return content;
    }

    /**
     * Returns false for a directory or a missing path, otherwise the result of File.delete.
     */
    public static boolean deleteFile(String file) {
        File f = new File(file);
        if (f.isFile() && f.exists()) {
            return f.delete();
        } else {
            return false;
        }
    }

    /**
     * Returns false when both names are equal or the source is missing. An existing target is
     * deleted first so renameTo can take its place, and the return value is renameTo's result.
     */
    public static boolean renameFile(String oldName, String newName) {
        boolean result = false;
        if (!oldName.equals(newName)) {
            File oldFile = new File(oldName);
            File newFile = new File(newName);
            if (!oldFile.exists()) {
                PlayerLog.w(TAG, oldFile + " is not exist.");
            } else {

                if (newFile.exists()) {
                    PlayerLog.w(TAG, newName + " is already exist. delete it-result : " + deleteFile(newName));
                }

                PlayerLog.d(TAG, "rename-oldName : " + oldName + " newName : " + newName + " success.");
                result = oldFile.renameTo(newFile);
            }
        } else {
            PlayerLog.w(TAG, oldName + " equals " + newName + ", cannot rename.");
        }
        return result;
    }

    /**
     * Returns false if the source is missing, is not a regular file or cannot be read. Otherwise
     * the destination is created or truncated and filled 1 KB at a time. If an error occurs
     * mid-copy, the partly written destination stays on disk.
     */
    public static boolean copyFile(String srcName, String dstName) {
        InputStream input = null;
        FileOutputStream out = null;
        boolean ret = false;
        try {
            File fileOld = new File(srcName);
            if (!fileOld.exists()) {
                PlayerLog.e(TAG, srcName + " not exist.");
                return ret;
            }

            if (!fileOld.isFile()) {
                PlayerLog.e(TAG, srcName + " is not a file.");
                return ret;
            }

            if (!fileOld.canRead()) {
                PlayerLog.e(TAG, srcName + " cannot read.");
                return ret;
            }

            input = new FileInputStream(srcName);
            out = new FileOutputStream(dstName);
            int readnum = 0;
            byte[] buffer = new byte[1024];
            while ((readnum = input.read(buffer)) != -1) {
                out.write(buffer, 0, readnum);
            }

            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Any existing target is deleted and an empty one created before connecting; if either step
     * fails, it returns false without making a request. The connect timeout is 6 s. On a failed
     * transfer the empty or partly written file remains and false is returned.
     */
    public static boolean downloadfile(String apkurl, String fileName) {


        InputStream is = null;
        OutputStream os = null;
        boolean ret = false;


        File f = new File(fileName);
        if (f.exists()) {
            boolean delret = f.delete();
            if (!delret) {
                PlayerLog.e(TAG, "can not delete previous download");
                return ret;
            }
        }

        try {
            f.createNewFile();
        } catch (IOException e) {
            PlayerLog.e(TAG, "can not create download file");
            e.printStackTrace();
            return ret;
        }

        try {
            URL url = new URL(apkurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(6 * 1000);
            is = conn.getInputStream();
            os = new FileOutputStream(f);

            byte[] buffer = new byte[4 * 1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }

            is.close();
            os.close();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            PlayerLog.e(TAG, "down load subtitle error");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

}
