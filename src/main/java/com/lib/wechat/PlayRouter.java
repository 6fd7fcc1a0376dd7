/*
 * Static hub between the request handlers and the player: it parses payloads into maps, launches
 * playback and keeps the last metadata built by the registered EventSource. storeMetadata must run
 * before hasSameMetadata or buildResponseJson, which both read that shared metadata. Without a
 * handler set through setHandler the metadata stays null, so the reply reports status -1 and no
 * content is ever considered the same.
 */
package com.lib.wechat;

import android.view.KeyEvent;

import com.app.tools.SystemInfo;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.PlayInfo.PlayInfoBuilder;
import com.lib.util.DeviceInfo;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRouter {
    /**
     * Last result of handler.buildMetadata, shared by every caller and replaced on each
     * storeMetadata; null means none.
     */
    private static Map<String, Object> metadata = null;

    private static EventSource handler;

    /**
     * pid, sid and contentType are cast to String, so those entries must be Strings or absent;
     * mode "live" selects play mode 1 and anything else 0, and routing starts from the application
     * context with link type 100033.
     */
    public static void routeToPlay(Map<String, Object> params) {
        BasicRouterInfo rInfo = new BasicRouterInfo();

        PlayInfoBuilder builder = new PlayInfoBuilder();
        builder.setPid((String) params.get("pid"));
        builder.setSid((String) params.get(EventSource.sidKey));
        builder.setContentType((String) params.get(EventSource.contentTypeKey));

        if ("live".equals(params.get("mode"))) {
            builder.setPlayMode(1);
        } else {
            builder.setPlayMode(0);
        }

        rInfo.playData = builder.build();
        rInfo.linkType = 100033;

        AppRouterUtil.routerTo(DeviceInfo.getAppContext(), rInfo);
    }

    /**
     * Names match case-sensitively; an unknown name such as "left" maps to 0.
     */
    private static int keyCodeOf(String keyName) {
        int keycode = 0;
        if (keyName.equals("Left")) {
            keycode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else if (keyName.equals("Right")) {
            keycode = KeyEvent.KEYCODE_DPAD_RIGHT;
        } else if (keyName.equals("Up")) {
            keycode = KeyEvent.KEYCODE_DPAD_UP;
        } else if (keyName.equals("Down")) {
            keycode = KeyEvent.KEYCODE_DPAD_DOWN;
        } else if (keyName.equals("Enter")) {
            keycode = KeyEvent.KEYCODE_ENTER;
        } else if (keyName.equals("Esc")) {
            keycode = KeyEvent.KEYCODE_BACK;
        } else if (keyName.equals("Menu")) {
            keycode = KeyEvent.KEYCODE_MENU;
        } else if (keyName.equals("Home")) {
            keycode = KeyEvent.KEYCODE_HOME;
        } else if (keyName.equals("volumeUp")) {
            keycode = KeyEvent.KEYCODE_VOLUME_UP;
        } else if (keyName.equals("volumeDown")) {
            keycode = KeyEvent.KEYCODE_VOLUME_DOWN;
        } else if (keyName.equals("0")) {
            keycode = KeyEvent.KEYCODE_0;
        } else if (keyName.equals("1")) {
            keycode = KeyEvent.KEYCODE_1;
        } else if (keyName.equals("2")) {
            keycode = KeyEvent.KEYCODE_2;
        } else if (keyName.equals("3")) {
            keycode = KeyEvent.KEYCODE_3;
        } else if (keyName.equals("4")) {
            keycode = KeyEvent.KEYCODE_4;
        } else if (keyName.equals("5")) {
            keycode = KeyEvent.KEYCODE_5;
        } else if (keyName.equals("6")) {
            keycode = KeyEvent.KEYCODE_6;
        } else if (keyName.equals("7")) {
            keycode = KeyEvent.KEYCODE_7;
        } else if (keyName.equals("8")) {
            keycode = KeyEvent.KEYCODE_8;
        } else if (keyName.equals("9")) {
            keycode = KeyEvent.KEYCODE_9;
        }
        return keycode;
    }

    /**
     * 解析keyName参数
     * 
     * @param keycode
     * @return
     */
    public static Map<String, Object> parseKeyParams(String keycode) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            // The whole payload is URL-decoded before parsing, so %7B%22keyName%22%3A%22Up%22%7D
            // becomes {"keyName":"Up"} and yields keyName mapped to KEYCODE_DPAD_UP.
            keycode = URLDecoder.decode(keycode, "utf-8");
            JSONObject jObj = new JSONObject(keycode);
            Iterator<String> keys = jObj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                params.put(key, keyCodeOf(jObj.getString(key)));
            }
        } catch (Exception e) {
            // The map built so far is returned, so a payload that fails to decode or parse yields
            // an empty map.
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 解析json参数
     * 
     * @param jsonString
     * @return
     */
    public static Map<String, Object> parseJsonParams(String jsonString) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONObject jObj = new JSONObject(jsonString);
            Iterator<String> keys = jObj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // Values are taken as strings without URL decoding; getString turns numbers and
                // booleans into their text.
                params.put(key, jObj.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 解码并解析参数
     * 
     * @param jsonString
     * @return
     */
    public static Map<String, Object> parseDecodedParams(String jsonString) {
        Map<String, Object> params = new HashMap<String, Object>();
        try {
            JSONObject jObj = new JSONObject(jsonString);
            Iterator<String> keys = jObj.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // Unlike parseKeyParams, the JSON is parsed first and each value is URL-decoded on
                // its own, so encoded quotes inside values do not break the JSON.
                params.put(key, URLDecoder.decode(jObj.getString(key), "utf-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    public static void forwardToHandler(Map<String, Object> params) {
        if (handler != null) {
            handler.applyMetadata(params);
        }
    }

    public static void storeMetadata(Map<String, Object> params) {
        // Cleared first so that, with no handler registered, old metadata is not reused by the
        // next reply or same-content check.
        metadata = null;
        if (handler != null) {
            metadata = handler.buildMetadata(params);
        }
    }

    public static void setHandler(EventSource handler) {
        PlayRouter.handler = handler;
    }

    public static void clearMetadata() {
    }

    /**
     * 生成回复json
     * 
     * @return
     */
    public static String buildResponseJson() {
        // With metadata whose same entry is true, for sid "s1" the reply is
        // {"status":0,"metadata":{"sid":"s1",...},"appversion":...}; with no metadata or same
        // false it is {"status":-1,"metadata":""}. JSONObject.put drops a null value, so absent
        // metadata fields are left out of metaObj.
        JSONObject jsonObject = new JSONObject();
        JSONObject metaObj = new JSONObject();
        try {
            if (metadata == null) {
                jsonObject.put(EventSource.statusKey, -1);
                jsonObject.put("metadata", "");
            } else if (((Boolean) metadata.get(EventSource.sameKey))) {
                jsonObject.put(EventSource.statusKey, 0);
                metaObj.put(EventSource.sidKey, metadata.get(EventSource.sidKey));
                metaObj.put(EventSource.titleKey, metadata.get(EventSource.titleKey));
                metaObj.put(EventSource.contentTypeKey, metadata.get(EventSource.contentTypeKey));
                metaObj.put(EventSource.secondKey, metadata.get(EventSource.secondKey));
                metaObj.put(EventSource.totalSecondKey, metadata.get(EventSource.totalSecondKey));
                jsonObject.put("metadata", metaObj);
                jsonObject.put("appversion", SystemInfo.getAppVersion(PageManager.getInstance().getTopActivity()));
            } else {
                jsonObject.put(EventSource.statusKey, -1);
                jsonObject.put("metadata", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 是否包含相同的媒体数据
     * 
     * @return
     */
    public static boolean hasSameMetadata() {
        // Returns false when nothing is stored; otherwise the stored same entry decides.
        return metadata != null ? ((Boolean) metadata.get(EventSource.sameKey)).booleanValue() : false;
    }
}
