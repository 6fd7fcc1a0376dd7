/*
 * Declares a one-callback binder interface for the end of the ad download, with a Stub that
 * registers itself under a fixed descriptor. asInterface looks that descriptor up on a binder and
 * returns the registered object cast to the interface.
 */
package com.tencent.httpproxy.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the download service. Stub answers only in-process callers: asInterface
 * gives the local object, or null for a binder of another process.
 */
public interface AdvDownloadListener extends IInterface {
    void onAdvFinished() throws RemoteException;

    abstract class Stub extends Binder implements AdvDownloadListener {
        private static final String DESCRIPTOR = "com.tencent.httpproxy.aidl.AdvDownloadListener";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object, so both must use the same string.
            attachInterface(this, DESCRIPTOR);
        }

        public static AdvDownloadListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof AdvDownloadListener ? (AdvDownloadListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder.
            return this;
        }
    }
}
