/*
 * Persists Serializable reports as one Java-serialized file per key in a cache subfolder. Callers
 * store a report with put, later read every stored one back with getAll, and delete each by key
 * with remove once it is handled. All three methods synchronize on the instance, so a write, a
 * listing and a delete on the same object never interleave.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reports kept on disk under a key, one file each in a cache folder of the given name, so that the
 * reports of a play cut short are sent on a later start.
 */
public class ReportCache {
    private final File dir;

    public ReportCache(Context context, String name) {
        // The folder is only resolved here; put creates it on first write, and until then getAll
        // returns an empty list because listFiles gives null.
        dir = new File(context.getCacheDir(), name);
    }

    public synchronized void put(String key, Serializable value) {
        if (key == null) {
            return;
        }
        dir.mkdirs();
        // The key is the file name itself, so a second put with the same key overwrites the
        // earlier report.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            Logger.logException("ReportCache", e);
        }
    }

    /** Every stored value; an unreadable file is dropped. */
    public synchronized ArrayList<?> getAll() {
        ArrayList<Object> all = new ArrayList<Object>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    all.add(in.readObject());
                } catch (Exception e) {
                    // Deleting a file that fails to deserialize keeps it from failing again on
                    // every later getAll.
                    file.delete();
                }
            }
        }
        return all;
    }

    public synchronized void remove(String key) {
        if (key != null) {
            new File(dir, key).delete();
        }
    }
}
