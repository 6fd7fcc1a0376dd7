/*
 * Shared layout sizes for the subject page; most go through ScaleUtil.scale, while the _PX, grid
 * column and grid spacing values stay raw integers.
 */
package com.app.sub.content;

import com.telvino.lib.uisdk.util.ScaleUtil;

/**
 * 专题页相关布局尺寸
 */
public class LayoutDimens {

    /**
     * These four sizes and PANEL_WIDTH are not final, so any code may reassign them at runtime.
     */
    public static int POSTER_WIDTH = ScaleUtil.scale(246);
    public static int TEXT_MARGIN = ScaleUtil.scale(36);
    public static int POSTER_HEIGHT = ScaleUtil.scale(132);
    public static int TITLE_HEIGHT = ScaleUtil.scale(118);

    public static int PANEL_WIDTH = ScaleUtil.scale(360);
    public static final int PANEL_MARGIN = ScaleUtil.scale(36);

    /**
     * Unlike the scaled sizes, the _PX values are fixed numbers not run through ScaleUtil.scale.
     */
    public static final int ITEM_HEIGHT_PX = 461;
    public static final int BADGE_SIZE = ScaleUtil.scale(50);

    public static final int ITEM_WIDTH_PX = 400;

    public static final int BADGE_MARGIN = ScaleUtil.scale(10);
    public static final int BUTTON_HEIGHT = ScaleUtil.scale(48);

    public static final int LIST_HEIGHT_PX = 300;
    public static final int LIST_MAX_HEIGHT_PX = 500;

    public static final int GRID_COLUMNS = 2;
    public static final int GRID_SPACING = 10;

}
