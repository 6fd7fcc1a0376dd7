/*
 * Sends record operations for program data to a content provider under PROGRAM_URI, through one
 * ProviderHandler per table. Handlers are stored and found under the key "database_table". The
 * URI, however, uses only the collection: PROGRAM_URI/collection. insertRecord, queryRecord,
 * updateRecord and the three-argument deleteRecord return false or null when no handler is
 * registered for the pair. The two-argument deleteRecord needs no handler and deletes through the
 * resolver itself. One shared instance comes from getInstance.
 */
package com.lib.tc.storage.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ProgramInfoStorage extends AbstractStorage {

    public static final String PROGRAM_URI = "content://com.helios.middleware.iservice.programinfo/";

    private Context context;
    private Map<String, ProviderHandler> handlers;
    /**
     * Built by the first getInstance call, which also fixes the Context used for every later
     * resolver call.
     */
    private static ProgramInfoStorage instance=null;



    private ProgramInfoStorage(Context context) {
        this.context = context;
        handlers = new HashMap<>();
    }


    /**
     * Later calls return the existing instance and ignore the Context they pass.
     */
    public static ProgramInfoStorage getInstance(Context context) {
        if(instance==null)
        {
            instance=new ProgramInfoStorage(context);
        }
        return instance;
    }


    /**
     * Overwrites any handler already stored for the same pair, and returns false even after
     * storing it.
     */
    public boolean registerResolver(String database, String table, ProviderHandler resolver) {
        handlers.put(database + "_" + table, resolver);
        return false;
    }

    public boolean insertRecord(String database, String collection, Object param) {
        boolean result = false;
        try {
            ProviderHandler handler = handlers.get(database + "_" + collection);
            if (handler != null) {
                // The database name takes no part in the URI. Databases "a" and "b" with
                // collection "channels" both reach PROGRAM_URI/channels, though each needs its own
                // handler.
                Uri uri = Uri.withAppendedPath(Uri.parse(PROGRAM_URI), collection);
                result = handler.insert(context.getContentResolver(), uri, param);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;

    }

    public boolean isOpen() {
        return false;
    }

    public boolean checkValue(String key, Object value) {
        return false;
    }

    public Object readValue(String key) {
        return null;
    }

    /**
     * Removes every row at PROGRAM_URI/collection, whatever the database argument is. It reports
     * true whenever a resolver exists.
     */
    public boolean deleteRecord(String database, String collection) {
        boolean result = false;
        try {

            Uri uri = Uri.withAppendedPath(Uri.parse(PROGRAM_URI),  collection);
            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                resolver.delete(uri, null, null);
                result = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void unregister(String database, String table) {
        // Null or empty names leave the map unchanged.
        if (!TextUtils.isEmpty(database) && !TextUtils.isEmpty(table)) {
            handlers.remove(database + "_" + table);
        }
    }

    @Override
    public boolean hasResolver(String database, String table) {
        return handlers.containsKey(database + "_" + table);
    }


    public Object queryRecord(String database, String collection, Object parms) {
        Object result = null;
        try {
            ProviderHandler handler = handlers.get(database + "_" + collection);
            if (handler != null) {
                Uri uri = Uri.withAppendedPath(Uri.parse(PROGRAM_URI),  collection);
                result = handler.query(context.getContentResolver(), uri, parms);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean dropTable(String table) {
        return false;
    }

    /**
     * There is no try block here or in updateRecord, so exceptions from the handler reach the
     * caller.
     */
    public boolean deleteRecord(String database, String collection, Object parms) {
        boolean result = false;
        ProviderHandler handler = handlers.get(database + "_" + collection);
        if (handler != null) {
            Uri uri = Uri.withAppendedPath(Uri.parse(PROGRAM_URI),  collection);
            result = handler.delete(context.getContentResolver(), uri, parms);
        }

        return result;
    }

    public Object readWithDefault(String key, Object defaultValue) {
        return null;
    }

    public boolean updateRecord(String database, String collection, Object param) {
        boolean result = false;
        ProviderHandler handler = handlers.get(database + "_" + collection);
        if (handler != null) {
            Uri uri = Uri.withAppendedPath(Uri.parse(PROGRAM_URI), collection);
            result = handler.update(context.getContentResolver(), uri, param);
        }

        return result;
    }


}
