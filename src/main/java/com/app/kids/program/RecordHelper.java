/*
 * Holds key names and a plain app entry of sid, title, cover image URL and package name.
 */
package com.app.kids.program;

public class RecordHelper {

    /**
     * Each key string equals the AppItem field name it matches.
     */
    public static class ItemKeys {
        public static final String SID = "sid";
        public static final String TITLE = "title";
        public static final String IMAGE_URL = "imageUrl";
        public static final String PACKAGE_NAME = "packageName";
    }

    public static class AppItem {
        public String sid;
        public String title; // 标题
        public String imageUrl; // 封面
        public String packageName; // 包名
    }
}
