/*
 * Static helpers used across the player. The message helpers post to a Handler and do nothing when
 * it is null. The parse and to- helpers trim the text and parse it, falling back to the default on
 * null or bad text. The get- helpers read a loosely typed map: Number and Boolean values are taken
 * directly, and anything else is parsed from its toString. The rest make hex md5 keys, read url
 * query values, unwrap a view's context and load an asset into a GL texture.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

/** Small helpers of the player: handler messages, number parsing, map lookups and hashing. */
public class MessageSender {
    public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
        // An immediate send is the delayed send with a delay of 0.
        sendMessageDelayed(handler, what, arg1, arg2, obj, 0);
    }

    public static void send(Handler handler, int what, int arg1, int arg2, Object obj) {
        sendMessage(handler, what, arg1, arg2, obj);
    }

    public static void sendMessageDelayed(Handler handler, int what, int arg1, int arg2, Object obj, long delayMs) {
        if (handler != null) {
            // obtainMessage takes a pooled Message with its target already set to this handler.
            Message msg = handler.obtainMessage(what, arg1, arg2, obj);
            handler.sendMessageDelayed(msg, delayMs);
        }
    }

    /**
     * A null string throws inside the try, so it also gives the default. " 42 " gives 42. "4.2"
     * and "" give def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int toInt(String s, int def) {
        return parseInt(s, def);
    }

    /**
     * Same rules as parseInt, with long range. "9999999999" parses here, but parseInt would fall
     * back to its default.
     */
    public static long toLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static double parseDouble(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** The map's value for key when it has the default's type, else the default. */
    @SuppressWarnings("unchecked")
    public static <T> T optValue(Map map, String key, T def) {
        // With a null default, no type can be checked, so the map's raw value is returned, and it
        // may be null. With a null map, the default is returned.
        if (map == null || def == null) {
            return map == null ? def : (T) map.get(key);
        }
        Object v = map.get(key);
        // Tests against the default's runtime class. A default Integer 0 with a stored Long 5
        // gives 0, not 5.
        return def.getClass().isInstance(v) ? (T) v : def;
    }

    private static Object get(Map map, String key) {
        return map == null ? null : map.get(key);
    }

    public static int getInt(Map map, String key, int def) {
        Object v = get(map, key);
        // A Double 3.9 gives 3 through intValue. The string "7" gives 7. The string "x", or a
        // Boolean, is parsed as text and gives def.
        return v instanceof Number ? ((Number) v).intValue() : v == null ? def : parseInt(v.toString(), def);
    }

    public static long getLong(Map map, String key, long def) {
        Object v = get(map, key);
        return v instanceof Number ? ((Number) v).longValue() : v == null ? def : toLong(v.toString(), def);
    }

    public static float getFloat(Map map, String key, float def) {
        Object v = get(map, key);
        // Text is parsed as a double and then narrowed to float.
        return v instanceof Number ? ((Number) v).floatValue() : v == null ? def : (float) parseDouble(v.toString(), def);
    }

    public static boolean getBoolean(Map map, String key, boolean def) {
        Object v = get(map, key);
        // Text is true only when it equals "true", ignoring case. Any other text, including "1",
        // gives false rather than the default.
        return v instanceof Boolean ? (Boolean) v : v == null ? def : Boolean.parseBoolean(v.toString());
    }

    /** A P2P parameter turns P2P on when it is a positive number. */
    public static boolean isP2pEnabled(String param) {
        // "1" gives true. "0", "", null and "abc" all parse to 0 or the default 0, so they give
        // false.
        return parseInt(param, 0) > 0;
    }

    /** The value of a query parameter of url, or "" when it has none. */
    public static String getUrlParam(String url, String key) {
        try {
            // Any exception, such as from an opaque uri, gives "". getQueryParameter returns the
            // decoded value.
            String value = Uri.parse(url).getQueryParameter(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getString(Map map, String key, String def) {
        Object v = get(map, key);
        return v == null ? def : v.toString();
    }

    /** Lower-case hex md5 of s, or "" for null. */
    public static String digest(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Hashing the UTF-8 bytes gives the same key for non-ASCII text on every device.
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff keeps each byte non-negative, so %02x always writes two
                // digits; byte -1 becomes "ff". The 16 bytes of an md5 give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // On failure, the result is the decimal text of hashCode, not 32 hex characters.
            return String.valueOf(s.hashCode());
        }
    }

    public static String hash(String s) {
        return digest(s);
    }

    /** A file-name key for a url: the md5 of the url without its query. */
    public static String getKeyFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int q = url.indexOf('?');
        // The query is cut off first, so "a/b.png?v=2" and "a/b.png?v=3" map to the same key.
        return digest(q >= 0 ? url.substring(0, q) : url);
    }

    /** The play id carried by a proxy url ("playid" query value), or the given default. */
    public static int getPlayIdFromUrl(String url, int def) {
        if (TextUtils.isEmpty(url)) {
            return def;
        }
        try {
            String id = Uri.parse(url).getQueryParameter("playid");
            // A playid that is not a number throws NumberFormatException, which is caught and
            // gives the default.
            return id == null ? def : Integer.parseInt(id);
        } catch (Exception e) {
            return def;
        }
    }

    public static String getDefnName(String name) {
        return name == null ? "" : name.trim();
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The context a view was made with, unwrapped from ContextWrapper to the activity if any. */
    public static Context getViewContext(View view) {
        if (view == null) {
            return null;
        }
        Context c = view.getContext();
        // Unwrapping stops at an Activity, at a context that is not a wrapper, or when the base is
        // null or the context itself. The last check keeps a self-wrapping context from looping
        // forever.
        while (c instanceof ContextWrapper && !(c instanceof android.app.Activity)
                && ((ContextWrapper) c).getBaseContext() != null && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    /** Loads an asset image into a new GL texture and returns its id, or 0 on failure. */
    public static int loadTexture(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            int[] ids = new int[1];
            // One texture name is generated into ids[0]. These GL calls act on the GL context
            // current on the calling thread.
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            // Linear filtering without mipmaps. Only level 0 is uploaded, so a mipmap minifying
            // filter would leave the texture incomplete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // The bitmap is recycled once texImage2D has copied its pixels into the texture.
            bitmap.recycle();
            return ids[0];
        } catch (Exception e) {
            return 0;
        } finally {
            // The asset stream is closed on both the success and the failure path. Errors from
            // close are ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
