// Stand-in for the outside crash reporter library (org.acra, modified copy): the fields a crash report may carry.
package org.acra;

public enum ReportField {
    APP_VERSION_NAME, APP_VERSION_CODE, ANDROID_VERSION, STACK_TRACE, MAC, CRASH_KEY, USER_CRASH_DATE, MD5,
    THREAD_DETAILS, PRODUCT_CODE, DATE_CODE, CUSTOM_JSON_DATA, TOTAL_MEMORY_SIZE, CPU_ABI, log_type
}
