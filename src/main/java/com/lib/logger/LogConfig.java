/*
 * Holds the settings that the logger and its appenders read on every call, built through the
 * nested Builder. Builder setters change private fields and return the builder for chaining, and
 * build copies them into final fields in one step. Any setter not called keeps its default, so an
 * empty builder gives DEBUG level, logcat output only, ten files and the reflection-based JSON
 * codec. Of the setters, only setFormatType derives a value: it picks the RecordCodec that renders
 * logcat output.
 */
package com.lib.logger;

import android.content.Context;

import com.lib.log.format.GetterJsonCodec;
import com.lib.log.format.ReflectionJsonCodec;
import com.lib.log.format.RecordCodec;
import com.lib.log.format.TextFormatter;

public final class LogConfig {

    /**
     * context used to locate the files directory,
     * set through Builder.setContext
     */
    public final Context context;
    /**
     * maximal files count
     * default 10
     */
    public final int maxLogFiles;
    /**
     * log level policy
     * default {@code LogTypes.LogLevel.DEBUG}
     */
    public final LogTypes.LogLevel level;
    /**
     * write log output to file
     */
    public final boolean writeToFile;
    /**
     * write log output to logcat
     */
    public final boolean writeToLogcat;


    /**
     * stack depth setting
     */
    public final int stackDepth;
    /**
     * message pattern to use
     */
    public final String messagePattern;

    /**
     * line pattern to use
     */
    public final String linePattern;

    /**
     * date format
     * default "yyyy-MM-dd HH:mm:ss"
     */
    public final String dateFormat;


    /**
     * record text formatter, chosen by the format type
     */
    public final RecordCodec formatter;

    /**
     * given device info provider
     */
    public final DeviceInfoProvider infoProvider;

    /**
     * Default <code>false</code>
     * if true, builds records with date, thread name, stack and device info
     */
    public final boolean detailed;

    /**
     * Every builder field is copied, so later builder changes don't reach a built config; the
     * context, codec and provider objects are shared references, not clones.
     */
    private LogConfig(Builder builder) {
        this.context = builder.context;
        this.maxLogFiles = builder.maxLogFiles;
        this.level = builder.level;
        this.writeToFile = builder.writeToFile;
        this.writeToLogcat = builder.writeToLogcat;
        this.stackDepth = builder.stackDepth;
        this.messagePattern = builder.messagePattern;
        this.linePattern = builder.linePattern;
        this.dateFormat = builder.dateFormat;
        this.formatter = builder.formatter;
        this.infoProvider = builder.infoProvider;
        this.detailed = builder.detailed;
    }

    public static class Builder {
        /**
         * Left null, FileAppender writes nothing, since it needs the context to find the files
         * directory.
         */
        private Context context;
        private int maxLogFiles = 10;
        /**
         * The logger matches levels exactly, so this default enables only debug calls; ALL enables
         * debug, release and trace alike.
         */
        private LogTypes.LogLevel level = LogTypes.LogLevel.DEBUG;
        private boolean writeToFile = false;
        private boolean writeToLogcat = true;
        /**
         * The same pattern also names the log files, so with this default a new file starts for
         * each distinct second.
         */
        private String dateFormat = "yyyy-MM-dd HH:mm:ss";
        private RecordCodec formatter = new ReflectionJsonCodec();
        /**
         * Left null, records never get device info, even when detailed.
         */
        private DeviceInfoProvider infoProvider = null;

        private int stackDepth = 0;
        private String messagePattern = "%m%n";
        private String linePattern = "%d %-5p [%c{2}]-[%L] %m%n";

        private LogTypes.FormatType formatType = LogTypes.FormatType.DEFAULT;

        private boolean detailed=false;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMaxLogFiles(int maxLogFiles) {
            this.maxLogFiles = maxLogFiles;
            return this;
        }

        public Builder setWriteToFile(boolean writeToFile) {
            this.writeToFile = writeToFile;
            return this;
        }

        public Builder setWriteToLogcat(boolean writeToLogcat) {
            this.writeToLogcat = writeToLogcat;
            return this;
        }

        public Builder setLevel(LogTypes.LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setStackDepth(int depth) {
            this.stackDepth = depth;
            return this;
        }

        public Builder setMessagePattern(String pattern) {
            this.messagePattern = pattern;
            return this;
        }

        public Builder setLinePattern(String pattern) {
            this.linePattern = pattern;
            return this;
        }

        public Builder setDateFormat(String format) {
            this.dateFormat = format;
            return this;
        }

        /**
         * Maps DEFAULT to ReflectionJsonCodec, JSON to GetterJsonCodec and AMAZING to
         * TextFormatter, and the default branch falls back like DEFAULT. Each call replaces any
         * codec chosen before.
         */
        public Builder setFormatType(LogTypes.FormatType type) {
            this.formatType = type;
            switch (this.formatType) {
                case DEFAULT:
                    this.formatter = new ReflectionJsonCodec();
                    break;
                case JSON:
                    this.formatter = new GetterJsonCodec();
                    break;
                case AMAZING:
                    this.formatter = new TextFormatter();
                    break;
                default:
                    this.formatter = new ReflectionJsonCodec();
                    break;
            }
            return this;
        }

        public Builder setInfoProvider(DeviceInfoProvider provider) {
            this.infoProvider = provider;
            return this;
        }

        public Builder setDetailed(boolean detailed) {
            this.detailed = detailed;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
