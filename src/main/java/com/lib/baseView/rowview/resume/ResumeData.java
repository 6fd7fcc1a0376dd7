/*
 * Public int fields with no logic; all default to 0 except subIndex, which starts at -1. Being
 * Serializable lets it be stored by Java serialization, for example in saved state.
 */
package com.lib.baseView.rowview.resume;

import java.io.Serializable;

/**
 * Where the focus was in a row list, so a page can scroll back and refocus it. The content list
 * keeps the row position, its top offset and the child index; the recommend page keeps the same
 * as rowPosition, rowTop and itemIndex, plus subIndex inside a play list (-1 for none).
 */
public class ResumeData implements Serializable {
    public int position;
    public int childIndex;
    public int offset;

    public int rowPosition;
    public int rowTop;
    public int itemIndex;
    public int subIndex = -1;
}
