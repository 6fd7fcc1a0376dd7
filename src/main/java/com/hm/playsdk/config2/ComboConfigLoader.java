/*
 * Loads named parameter groups from JSON asset files into maps of parameter name to value list.
 * The constructor fixes the file order, with playsdk_combination.json always first. load then
 * reads each file, turning every top-level key into a group and splitting each parameter string on
 * '|'. Later files replace earlier groups of the same name, and the group named base is also kept
 * in a static field shared by all instances.
 */
package com.hm.playsdk.config2;

import android.content.Context;

import com.lib.io.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 播放器组合参数配置加载类
 */
public class ComboConfigLoader {
    public static final String CONFIG_FILE_NAME = "playsdk_combination.json";
    private static final String BASE_GROUP_KEY = "base";
    /**
     * Static and never cleared by load, so it holds the base group from the most recently loaded
     * file that had one, across all loader instances.
     */
    private static Map<String, List<String>> baseGroup;

    private Map<String, Map<String, List<String>>> groups = new HashMap<>();
    private List<String> fileNames = new ArrayList<>();

    /**
     * Extra files are appended after the default one; a null varargs array adds nothing.
     */
    public ComboConfigLoader(String... files) {
        fileNames.add(CONFIG_FILE_NAME);
        if (files != null) {
            Collections.addAll(fileNames, files);
        }
    }

    public void load(Context context) {
        // 重置组合参数
        groups.clear();

        // groups is cleared first so a reload keeps no stale entries; files then apply in list
        // order.
        for (String fileName : fileNames) {
            // 加载播放控制视图组件配置文件
            try {
                String groupJson = FileUtils.readAssetText(context, fileName);
                JSONObject object = new JSONObject(groupJson);
                Iterator<String> keysIt = object.keys();
                while (keysIt.hasNext()) {
                    String key = keysIt.next();
                    // Each top-level value must be a JSON object; anything else throws and aborts
                    // the load.
                    JSONObject group = object.getJSONObject(key);
                    Iterator<String> groupKeys = group.keys();
                    Map<String, List<String>> params = new HashMap<>();
                    while (groupKeys.hasNext()) {
                        String paramKey = groupKeys.next();
                        // Non-string values are turned into their string form before splitting.
                        String paramValue = group.optString(paramKey);
                        List<String> values = new ArrayList<>();
                        // Java's split drops trailing empty strings: "a|b" gives [a, b] and "a|"
                        // gives [a], while "|a" keeps a leading empty string. A value without '|'
                        // becomes a one-element list.
                        if (paramValue.contains("|")) {
                            Collections.addAll(values, paramValue.split("\\|"));
                        } else {
                            values.add(paramValue);
                        }
                        params.put(paramKey, values);
                    }

                    if (BASE_GROUP_KEY.equals(key)) {
                        baseGroup = params;
                    }

                    // put replaces any group of the same name from an earlier file as a whole;
                    // parameters are not merged.
                    groups.put(key, params);
                }
            } catch (Exception e) {
                // Any read or parse failure stops the whole load, leaving groups with only what
                // was read before it.
                throw new RuntimeException("初始化播控视图组件配置文件错误", e);
            }
        }
    }

    public Map<String, Map<String, List<String>>> getGroups() {
        // Returns the live map, not a copy.
        return groups;
    }

    public Map<String, List<String>> getBaseGroup() {
        return baseGroup;
    }
}
