/*
 * Callback with three hooks for preparing, updating and finishing.
 */
package com.telvino.lib.uisdk.focus;

public interface FocusCallback {

    void onPrepare();

    void onUpdate();

    void onFinish();


}
