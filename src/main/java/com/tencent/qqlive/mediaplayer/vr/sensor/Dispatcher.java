/*
 * Lets the owner choose which thread runs each sensor task.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

/** Runs the sensor's orientation updates on the thread its owner chooses. */
public interface Dispatcher {
    void dispatch(Runnable task);
}
