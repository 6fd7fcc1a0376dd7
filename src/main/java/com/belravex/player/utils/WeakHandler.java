/*
 * Handler base that keeps its owner through a WeakReference, so queued messages don't keep the
 * owner alive. getOwner returns null once the owner is collected.
 */
package com.belravex.player.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> mOwner;

    public WeakHandler(T owner, Looper looper) {
        super(looper);
        this.mOwner = new WeakReference<>(owner);
    }

    public WeakHandler(T owner) {
        this.mOwner = new WeakReference<>(owner);
    }

    public T getOwner() {
        return this.mOwner.get();
    }
}
