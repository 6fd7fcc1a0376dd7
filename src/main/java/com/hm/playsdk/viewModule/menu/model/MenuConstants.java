package com.hm.playsdk.viewModule.menu.model;

/**
 * Shared enums, integer kinds and display titles for the playback menu.
 */
public class MenuConstants {
    // 菜单项类型
    public enum ItemCategory {
        // 引导
        GUIDE,
        // 单曲循环
        SINGLE_CYCLE,
        // 视频源
        SOURCE,
        // 清晰度
        DEFINITION,
        // 画面比例
        SCALE,
        // 解码设置
        PLAYER,
        // 收藏节目
        COLLECT,
        // 选集
        EPISODE,
        // 花絮
        TITBITS,
        // 更多
        MORE
    }

    // 菜单项布局类型
    public enum ItemLayout {
        // 拥有子节点
        HAVE_CHILD,
        // 通用普通布局
        UNIVERSAL_NORMAL,
        // 普通集数布局
        UNIVERSAL_NUMBER,
        // S集节目名称布局
        UNIVERSAL_PROGRAM,
        // 季集名称布局
        UNIVERSAL_TITLE,
        // 短视频布局
        UNIVERSAL_SHORT
    }

    // 列表类型
    public interface ListKind {
        // 一级列表
        int KIND_PRIMARY = 1;
        // 二级列表
        int KIND_SECONDARY = 2;
        // 三级列表
        int KIND_TERTIARY = 3;
    }

    // 菜单类型
    public interface MenuKind {
        // 未定义
        int KIND_NONE = 0x0;
        // 选集
        int KIND_EPISODE = 0x1;
        // 播放列表
        int KIND_PLAY_LIST = 0x2;
        // 精彩看点
        int KIND_HIGHLIGHT = 0x3;
        // 视频源
        int KIND_SOURCE = 0x4;
        // 清晰度
        int KIND_DEFINITION = 0x5;
        // 画面比例
        int KIND_SCALE = 0x6;
        // 解码设置
        int KIND_PLAYER = 0x7;
        // 收藏节目
        int KIND_COLLECT = 0x8;
        // 单曲循环
        int KIND_SINGLE_CYCLE = 0x9;
    }

    /**
     * 是否可选
     *      不可选，默认为分类项
     *      可选，默认为子项
     */
    public static class ItemMode {
        /**
         * Mutable static fields, not constants; MenuBuilder passes these values as the item
         * position.
         */
        public static int PLAIN = 0;
        public static int SELECTABLE = 1;
    }

    // 父菜单 - 选集
    public static String EPISODE_TITLE = "选集";
    // 父菜单 - 播放列表
    public static String PLAY_LIST_TITLE = "播放列表";
    // 父菜单 - 精彩看点
    public static String HIGHLIGHT_TITLE = "精彩看点";
    // 父菜单 - 视频源
    public static String VIDEO_SOURCE_TITLE = "视频源";
    // 父菜单 - 清晰度
    public static String CLARITY_TITLE = "清晰度";
    // 父菜单 - 画面比例
    public static String ASPECT_RATIO_TITLE = "画面比例";
    // 父菜单 - 解码设置
    public static String DECODE_SETTING_TITLE = "解码设置";
    // 父菜单 - 更多
    public static String MORE_TITLE = "更多";


    // 子菜单 - 原始
    public static String ORIGINAL_RATIO_TITLE = "原始";
    // 子菜单 - 4:3
    public static String RATIO_4_3 = "4:3";
    // 子菜单 - 16:9
    public static String RATIO_16_9 = "16:9";
    // 子菜单 - 宽屏
    public static String WIDE_SCREEN_TITLE = "宽屏";
    // 子菜单 - 单曲循环
    public static String SINGLE_LOOP_TITLE = "单曲循环";
    // 子菜单 - 收藏节目
    public static String COLLECT_TITLE = "收藏节目";
    // 子菜单 - 取消收藏
    public static String CANCEL_COLLECT_TITLE = "取消收藏";
    // 子菜单 - 硬解播放器
    public static String HARD_PLAYER_TITLE = "硬解播放器";
    // 子菜单 - 软解播放器
    public static String SOFT_PLAYER_TITLE = "软解播放器";

}
