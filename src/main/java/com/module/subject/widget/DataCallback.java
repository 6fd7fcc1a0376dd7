/*
 * Single-method callback that receives one result as a plain Object.
 */
package com.module.subject.widget;

public interface DataCallback {
    void onResult(Object result);
}
