/*
 * A string key with start and end ints; clone is a plain field copy, and equals needs a non-empty
 * key plus matching key, start and end values.
 */
package com.lib.card.model;

import android.text.TextUtils;

public class CardKey implements Cloneable {
    public String key;
    public int start;
    public int end;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if(!TextUtils.isEmpty(key)){
            if(key.equals(((CardKey)obj).key) && start == ((CardKey)obj).start && end == ((CardKey)obj).end) {
                equal = true;
            }
        }
        return equal;
    }
}
