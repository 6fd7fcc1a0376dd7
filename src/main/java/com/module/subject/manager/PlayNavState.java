/*
 * Keeps nav state for the play page in a lazily created singleton: the focused nav code, the code
 * confirmed as selected, a saved code, the current page, and remembered values keyed by page code.
 * isSelectionConfirmed and hasNavChanged compare the focused code with the selected one.
 * currentPage and savedNavCode are static, so they outlive release, although release sets
 * savedNavCode to null; the other fields start fresh with the next instance.
 */
package com.module.subject.manager;

import android.text.TextUtils;

import com.lib.app.model.AppConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放页面左值记忆类
 */
public class PlayNavState {

    // 实例
    private static PlayNavState instance;

    private static AppConstants.ProgramInfo currentPage;

    private String selectedNavCode = "";

    // 焦点值
    private String focusedNavCode = "";

    // 记录值
    private static String savedNavCode = "";

    // 最近写入的key
    private String lastMapKey = "";

    private Map<String, String> navValueMap;

    /**
     * ensureInstance repeats the null check while holding the class lock before it creates the
     * instance.
     */
    public static PlayNavState getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    /**
     * 销毁数据
     */
    public static void release() {
        if (instance != null) {
            instance.clearSavedCode();
        }
        instance = null;
    }

    private synchronized static void ensureInstance() {
        if (instance == null) {
            instance = new PlayNavState();
        }
    }

    /**
     * 重置值
     */
    public void resetNavCode(String navCode) {
        // Sets the saved and focused codes but leaves the selected code unchanged.
        savedNavCode = navCode;
        focusedNavCode = navCode;
    }

    public String getSavedNavCode() {
        return savedNavCode;
    }

    public void setSelectedNavCode(String navCode) {
        selectedNavCode = navCode;
    }

    public String getFocusedNavCode() {
        return focusedNavCode;
    }

    public void setFocusedNavCode(String navCode) {
        focusedNavCode = navCode;
    }

    public String getSelectedNavCode() {
        return selectedNavCode;
    }

    public void setCurrentPage(AppConstants.ProgramInfo page) {
        currentPage = page;
    }

    public void putNavValue(String key, String value) {
        lastMapKey = key;
        if (navValueMap == null) {
            navValueMap = new HashMap<>();
        }
        navValueMap.put(lastMapKey, value);
    }

    public String getLastMapKey() {
        return lastMapKey;
    }

    public String getNavValue(String key) {
        // Returns an empty string before any value is stored, and null for an unknown key
        // afterwards.
        return navValueMap != null ? navValueMap.get(key) : "";
    }

    public AppConstants.ProgramInfo getCurrentPage() {
        return currentPage;
    }

    public boolean hasNavChanged() {
        return !TextUtils.equals(focusedNavCode, selectedNavCode);
    }

    public boolean isSameCode(String newCode, String oldCode) {
        return !TextUtils.isEmpty(newCode) && newCode.equals(oldCode);
    }

    /**
     * 焦点和选中是否同一个项目
     */
    public boolean isSelectionConfirmed() {
        // Returns false when no code is selected, even if the focused code is also empty.
        return !TextUtils.isEmpty(selectedNavCode) && selectedNavCode.equals(focusedNavCode);
    }

    private void clearSavedCode() {
        savedNavCode = null;
    }

}
