/*
 * Reports preview lengths for four sides, with a shared constant meaning unlimited.
 */
package com.telvino.lib.uisdk.focus;

public interface PreviewProvider {
    int UNLIMITED_LENGTH = Integer.MAX_VALUE;

    int getPreviewBottomLength();

    int getPreviewLeftLength();

    int getPreviewRightLength();

    int getPreviewTopLength();
}
