/*
 * Layout sizes converted once, at class load, by ScaleUtil from base units, plus a small mutable
 * pair of a position index and an enabled flag.
 */
package com.module.subject.common;

import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * 专题尺寸规范类
 */
public class SubjectDimens {

    public static final int PADDING = ScaleUtil.scale(36);
    public static final int WIDTH = ScaleUtil.scale(760);
    public static final int HEIGHT = ScaleUtil.scale(160);
    public static final int DIVIDER = ScaleUtil.scale(2);

    /**
     * 位置与状态标记
     */
    public static class Selection {
        public int index;
        public boolean enabled;
    }
}
