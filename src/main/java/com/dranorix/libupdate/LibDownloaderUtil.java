/*
 * Helpers for fetching and checking library update files: reading a text resource over HTTP,
 * taking a file name from a URL, matching a file against an MD5 string, and zip work on local
 * files. ZipFolder packs a file or folder tree with entry paths relative to its parent. UpZip
 * pulls one entry fully into memory, and GetFileList lists entry names without extracting
 * anything. deleteDir removes a tree depth-first. Every method is static and keeps no state
 * between calls.
 */
package com.dranorix.libupdate;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 库文件下载工具类。
 * 
 */
public class LibDownloaderUtil {
    
    /**
     * 通过Http的方式返回文本内容。
     * @param urlValue <p>文本文件的URL值</p>
     * @return String <p>文本文件的字符串内容</p>
     */
    public static String getHttpContent(String urlValue) {
        // Null means any failure, such as a bad URL or a connection or read error. Otherwise every
        // line, the last one included, ends with \r\n, and bytes are decoded with the platform
        // default charset.
        String responseStr = null;
        try {
            URL url = new URL(urlValue);
            if (url != null) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                if (connection != null) {
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    if (reader != null) {
                        StringBuffer strBuf = new StringBuffer();
                        String line = null;
                        if (strBuf != null) {
                            line = reader.readLine();
                            while (line != null) {
                                strBuf.append(line).append("\r\n");
                                line = reader.readLine();
                            }
                            reader.close();
                            responseStr = strBuf.toString();
                        }
                    }
                }
            }
        } catch (Exception e1) {
            responseStr = null;
        }
        return responseStr;
    }


    /**
     * 从一个URL地址，获取文件的名称， 前提：这个URL必须是正确的url 格式
     *
     * @param url 要解析的URL地址
     * @return 如果解析成功，则返回文件名；否则，返回null
     */
    public static String getFileNameFromUrl(String url) {
        int pos = url.lastIndexOf('/');
        String name = null;
        if (pos > 0)
            name = url.substring(pos + 1);
        return name;
    }

    /**
     * 检测待校验文件是否和MD5值一致
     *
     * @param checkMd5 待校验的MD5
     * @param checkFileUrl 待校验的文件地址
     * @return true : 一致<br>
     *         false: 不一致
     */
    public static boolean checkMd5(String checkMd5, String checkFileUrl) {
        boolean ret = false;
        try {
            // The comparison ignores case, so upper- and lower-case digests both match. An
            // IOException while hashing is logged and counts as a mismatch.
            if (checkMd5.equalsIgnoreCase(MD5Util.getFileMD5String(new File(checkFileUrl))))
                ret = true;
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return ret;
    }

    public static void ZipFolder(String srcFilePath, String zipFilePath) throws IOException {
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFilePath));
        File file = new File(srcFilePath);
        // Entry names start at the source's own name. For /sdcard/lib they read lib/..., and
        // /sdcard/ is the base prefix left out of every entry.
        ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
        outZip.finish();
        outZip.close();
    }

    private static void ZipFiles(String folderPath, String filePath, ZipOutputStream zipOut)
            throws IOException {
        if (zipOut == null) {
            return;
        }

        File folder = new File(folderPath + filePath);
        if (folder.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            FileInputStream inputStream = new FileInputStream(folder);
            try {
                zipOut.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
            } finally {
                inputStream.close();
            }
        } else {
            String fileList[] = folder.list();
            // An empty folder still gets an entry ending in the separator, so it survives in the
            // archive. Non-empty folders are represented only by their files.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {
                // Each child keeps the same base folderPath, so entry names grow as relative
                // paths, e.g. lib/armeabi/x.so.
                ZipFiles(folderPath, filePath + File.separator + fileList[i], zipOut);
            }
        }
    }

    // 解压文件，提取某个指定文件
    public static InputStream UpZip(String zipFile, String cmpFile) throws IOException {
        InputStream inputStream = null;
        ZipFile zip = new ZipFile(zipFile);

        // 获得压缩包中的压缩文件对象
        // 参数cmpFile为压缩包中的相对路径
        ZipEntry entry = zip.getEntry(cmpFile);
        // 关闭压缩包会同时关闭其条目流，因此先将内容读入内存
        InputStream entryStream = zip.getInputStream(entry);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int len;
        while ((len = entryStream.read(bytes)) != -1) {
            out.write(bytes, 0, len);
        }
        // The in-memory copy lets the returned stream outlive the ZipFile closed below; the whole
        // entry is held in memory.
        inputStream = new ByteArrayInputStream(out.toByteArray());

        zip.close();
        return inputStream;
    }

    public static List<File> GetFileList(String targetFolder, boolean bFolder, boolean bFile)
            throws IOException {
        List<File> fileList = new ArrayList<File>();
        // The path opened here is a zip archive, read entry by entry. Nothing is extracted, and
        // the returned File objects are relative entry names, not files on disk.
        ZipInputStream in = new ZipInputStream(new FileInputStream(targetFolder));
        ZipEntry entry = null;
        while ((entry = in.getNextEntry()) != null) {
            String outPath = entry.getName();
            if (entry.isDirectory()) {
                // Directory entries end in a slash, which is cut off here: lib/ becomes lib.
                File file = new File(outPath.substring(0, outPath.length() - 1));
                if (bFolder)
                    fileList.add(file);
            } else {
                File file = new File(outPath);
                if (bFile)
                    fileList.add(file);
            }
        }
        in.close();

        return fileList;
    }

    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // Children go first because a directory can only be deleted once it is empty. The
            // first failure returns false and stops, leaving the remaining items in place.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
