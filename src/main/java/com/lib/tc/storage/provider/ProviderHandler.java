/*
 * A per-table strategy. The storage classes call it to insert, update, delete or query at a
 * content URI they build, using the ContentResolver they pass in.
 */
package com.lib.tc.storage.provider;

import android.content.ContentResolver;
import android.net.Uri;

public interface ProviderHandler {
     boolean insert (ContentResolver contentResolver, Uri uri, Object parms);

     boolean update (ContentResolver contentResolver,Uri uri,Object parms);

     boolean delete (ContentResolver contentResolver,Uri uri,Object parms);

     Object query (ContentResolver contentResolver,Uri uri,Object parms);

     String getAuthority();

     String buildKey(int columnIndex, int type);
}
