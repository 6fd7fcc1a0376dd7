/*
 * Describes one detail page block by type, title and padding. Margins passes every side through
 * ScaleUtil.scale at construction, so the stored fields are already scaled.
 */
package com.app.basic.detail.model;

import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * 详情里边每个模块
 */
public class DetailBlock {
    public int moduleType;//模块类型
    public String moduleTitle;//模块的标题
    public Margins padding;

    public static class Margins {
        public int left;
        public int top;
        public int right;
        public int bottom;

        /**
         * Each side is scaled independently, so callers pass unscaled values.
         */
        public Margins(int left, int top, int right, int bottom) {
            this.left = ScaleUtil.scale(left);
            this.top = ScaleUtil.scale(top);
            this.right = ScaleUtil.scale(right);
            this.bottom = ScaleUtil.scale(bottom);
        }
    }
}
