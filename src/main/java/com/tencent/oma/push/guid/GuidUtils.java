/*
 * Stateless static helpers for the guid client. The file helpers resolve names under the external
 * storage root and report failure by returning null or false rather than throwing. The MAC helper
 * returns "" on any failure.
 */
package com.tencent.oma.push.guid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;

/** Device helpers of the guid client: storage, network state, MAC address and the shared guid file. */
class GuidUtils {
    /**
     * True for null or zero length; whitespace counts as content.
     */
    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The folder the guid file and logs live in, shared between apps: the external storage's root. */
    static String getStorageDir(Context context) {
        // The context is ignored, so every caller gets the same path.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The MAC address of the interface, as "aa:bb:..", or "" when it has none. */
    static String getMacAddress(String iface) {
        try {
            NetworkInterface ni = NetworkInterface.getByName(iface);
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Bytes are zero-padded and joined with colons, so {0x0a, 0xff} gives "0a:ff".
                sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The text of the file (a path under the storage folder), or null. */
    static String readExternalFile(Context context, String name) {
        File file = new File(getStorageDir(context), name);
        // A missing path or a directory both give null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream text = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Reads to the end in 1 KB chunks and decodes the whole buffer at once, so a UTF-8
            // character split across two chunks stays whole.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                text.write(buf, 0, n);
            }
            return text.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    static boolean writeExternalFile(String name, String content) {
        File file = new File(getStorageDir(null), name);
        // Creates any missing parent folders first; the file is then overwritten, not appended to.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
