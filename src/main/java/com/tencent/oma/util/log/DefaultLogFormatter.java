package com.tencent.oma.util.log;

import com.tencent.oma.log.core.LogFormatter;

/** The log line format used when none was set. */
class DefaultLogFormatter extends LogFormatter {
}
