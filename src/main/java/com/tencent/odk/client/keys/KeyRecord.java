package com.tencent.odk.client.keys;

/** One stored id key: its slot and its value. */
public class KeyRecord {
    public final int index;
    public final String value;

    public KeyRecord(int index, String value) {
        this.index = index;
        this.value = value;
    }
}
