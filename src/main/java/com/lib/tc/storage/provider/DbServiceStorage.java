/*
 * Sends record operations to a content provider under a fixed base URI, through one
 * ProviderHandler per table. registerResolver stores a handler under the key "database_table".
 * insertRecord, queryRecord, updateRecord and the three-argument deleteRecord look up that key.
 * Each builds the URI BASE_URI/database/collection and passes it, with the ContentResolver, to the
 * handler. With no handler they return false or null. The two-argument deleteRecord needs no
 * handler and deletes through the resolver itself. One instance is shared through getInstance.
 */
package com.lib.tc.storage.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DbServiceStorage  extends  AbstractStorage {
    private Context context;
    private Map<String, ProviderHandler> handlers;
    /**
     * Created by the first getInstance call and kept in a static field, together with the Context
     * given then.
     */
    private static AbstractStorage instance=null;

    private static final  String BASE_URI="content://com.lib.db.dbservice/";
    private DbServiceStorage(Context context) {
        this.context = context;
        handlers=new HashMap<>();
    }


    @Override
    public void close() {
        super.close();
    }

    /**
     * A Context passed on later calls is ignored, because the existing instance is returned
     * unchanged.
     */
    public static AbstractStorage getInstance(Context context)
    {
        if(instance==null)
        {
            instance=new DbServiceStorage(context);
        }
        return instance;
    }


    /**
     * Replaces any handler already stored for the same database and table, and returns false even
     * when the handler is stored.
     */
    public boolean registerResolver(String database, String table, ProviderHandler resolver) {
        handlers.put(database+"_"+table,resolver);
        return false;
    }

    public boolean insertRecord(String database, String collection, Object param) {
        boolean result=false;
        try
        {
            ProviderHandler handler=handlers.get(database+"_"+collection);
            if(handler!=null) {
                // Example: database "media" with collection "items" yields BASE_URI followed by
                // "media/items".
                Uri uri = Uri.withAppendedPath(Uri.parse(BASE_URI), database + "/" + collection);
                result=handler.insert(context.getContentResolver(), uri, param);
            }
        }
        catch (Exception ex)
        {
            // Any exception, including one thrown by the handler, is printed, and false is
            // returned unless result was already set.
            ex.printStackTrace();
        }
        return result;

    }

    public boolean isOpen() {
        return false;
    }

    public boolean checkValue(String key,Object value){
        return false;
    }

    public Object readValue(String key) {
        return null;
    }

    /**
     * Deletes every row the provider maps to database/collection, with no selection. It reports
     * true whenever a resolver exists, whatever number of rows was removed.
     */
    public boolean deleteRecord(String database, String collection) {
        boolean result=false;
        try
        {

                Uri uri = Uri.withAppendedPath(Uri.parse(BASE_URI), database + "/" + collection);
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    resolver.delete(uri, null, null);
                    result = true;
                }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public void unregister(String database, String table) {
        // Null or empty names leave the map unchanged.
        if(!TextUtils.isEmpty(database) && !TextUtils.isEmpty(table))
        {
            handlers.remove(database+"_"+table);
        }
    }

    @Override
    public boolean hasResolver(String database, String table) {
        // True only for a pair that was registered and has not been unregistered since.
        return handlers.containsKey(database+"_"+table);
    }



    public Object queryRecord(String database, String collection, Object parms) {
        Object result=null;
        try
        {
            ProviderHandler handler=handlers.get(database+"_"+collection);
            if(handler!=null) {
                Uri uri = Uri.withAppendedPath(Uri.parse(BASE_URI), database + "/" + collection);
                result=handler.query(context.getContentResolver(), uri, parms);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public boolean dropTable(String table) {
        return false;
    }

    public boolean deleteRecord(String database, String collection, Object parms) {
        boolean result=false;
        try
        {
            ProviderHandler handler=handlers.get(database+"_"+collection);
            if(handler!=null) {
                Uri uri = Uri.withAppendedPath(Uri.parse(BASE_URI), database + "/" + collection);
                result=handler.delete(context.getContentResolver(), uri, parms);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    public Object readWithDefault(String key, Object defaultValue) {
        return null;
    }

    /**
     * Unlike insert, query and delete, this has no try block, so an exception from the handler
     * reaches the caller.
     */
    public boolean updateRecord(String database, String collection, Object param) {
        boolean result=false;
        ProviderHandler handler=handlers.get(database+"_"+collection);
        if(handler!=null) {
            Uri uri = Uri.withAppendedPath(Uri.parse(BASE_URI), database + "/" + collection);
            result=handler.update(context.getContentResolver(), uri, param);
        }

        return result;
    }


}
