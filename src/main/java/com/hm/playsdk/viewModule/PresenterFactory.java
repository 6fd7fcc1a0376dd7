/*
 * Fallback factory for unknown presenter tags; always returns null.
 */
package com.hm.playsdk.viewModule;

import com.hm.playsdk.viewModule.base.PlayView;

/**
 * 其它view的创建入口，当前总是返回null
 */
public class PresenterFactory {
    public static PlayView create(String tag) {
        return null;
    }
}
