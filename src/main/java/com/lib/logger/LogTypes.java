/*
 * Groups shared types: log levels and format types with numeric codes, plus the stack and device
 * snapshots that records carry and print.
 */
package com.lib.logger;

public class LogTypes {

    /**
     * fallback date format when the configured one is invalid
     */
    public static String defaultDateFormat = "yyyy-MM-dd HH:mm:ss";

    public enum LogLevel {
        /**
         * Declaration order differs from the numbers: TRACE comes last but has value 3, so
         * ordinal() and value disagree; use value and fromValue for numeric codes.
         */
        ALL(0), DEBUG(1), RELEASE(2), WARNING(4), ERROR(5), ASSERT(6), TRACE(3);
        int value = 1;

        LogLevel(int level) {
            value = level;
        }


        /**
         * Values 0 to 6 map back to their level; any unknown number returns DEBUG.
         */
        public static LogLevel fromValue(int level) {
            switch (level) {
                case 0:
                    return ALL;
                case 1:
                    return DEBUG;
                case 2:
                    return RELEASE;
                case 3:
                    return TRACE;
                case 4:
                    return WARNING;
                case 5:
                    return ERROR;
                case 6:
                    return ASSERT;
                default:
                    return DEBUG;
            }
        }
    }

    public enum FormatType {
        DEFAULT(0), JSON(1), AMAZING(2);
        int code = 0;

        FormatType(int code) {
            this.code = code;
        }

        /**
         * Unknown codes such as 7 or -1 give DEFAULT rather than throwing.
         */
        public static FormatType fromCode(int code) {
            switch (code) {
                case 0:
                    return DEFAULT;
                case 1:
                    return JSON;
                case 2:
                    return AMAZING;
                default:
                    return DEFAULT;
            }
        }

        @Override
        public String toString() {
            // Returns the constant's name, e.g. "JSON", same as the inherited Enum.toString.
            return super.toString();
        }
    }

    /**
     * 行信息
     */
    public static class StackInfo {
        public String className;
        public String methodName;
        /**
         * Copied from StackTraceElement.getLineNumber, which gives a negative number when the line
         * is unknown.
         */
        public int lineNumber;

        @Override
        public String toString() {
            return "{" +
                    "sourceClassPlace='" + className + '\'' +
                    ", sourceMethodPlace='" + methodName + '\'' +
                    ", sourceLinePlace=" + lineNumber +
                    '}';
        }
    }


    /**
     * device info  fields to record
     */
    public static class DeviceInfo {
        public String versionCode;
        public String versionName;
        public String productModel;
        public String ipAddress;

        @Override
        public String toString() {
            // Null fields print as null through string concatenation, so a provider that returns
            // null still gives a complete block.
            return "{" +
                    "versionCode='" + versionCode + '\'' +
                    ", versionName='" + versionName + '\'' +
                    ", productModel='" + productModel + '\'' +
                    ", ipAddress='" + ipAddress + '\'' +
                    '}';
        }
    }


}
