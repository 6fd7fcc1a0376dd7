/*
 * Callback that receives a result string tagged with an integer identifier.
 */
package com.app.basic.search.statistics;

public interface ResultCallback {
    void onResult(int identify, String data);
}
