package com.lib.storage;

/**
 * 项目资源清单
 */
final public class R {
    public static final class string {
        public static final int app_name = 0x7f080024;

    }
}
