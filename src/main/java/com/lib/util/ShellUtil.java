/*
 * A thin static forward with no checks of its own.
 */
package com.lib.util;

/**
 * Runs a command (see ExecUtil.executeCommand).
 */
public class ShellUtil {
    public static void execCommand(String cmd) {
        ExecUtil.executeCommand(cmd);
    }
}
