package com.dradavex.domainmedusa;

public final class R {
    public static final class string {
        public static final int domain_update_host = 0x7f0800ca;
        public static final int domain_update_key = 0x7f0800cb;
        public static final int domain_update_resource = 0x7f0800cc;
        public static final int domain_update_schema = 0x7f0800cd;
    }
}
