/*
 * Declares a binder interface that reports the start and the end of a prepare step for a play
 * type, with a Stub that attaches itself under its descriptor. asInterface gets that object back
 * from its binder. PrepareCallback carries only the finish, keyed by channel id, and has no start
 * callback.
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
public interface PrepareListener extends IInterface {
    void onPrepareStarted(int playType) throws RemoteException;

    void onPrepareFinished(int playType) throws RemoteException;

    abstract class Stub extends Binder implements PrepareListener {
        private static final String DESCRIPTOR = "com.tencent.httpproxy.aidl.PrepareListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static PrepareListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Null for a null binder or for any other object under this descriptor.
            return local instanceof PrepareListener ? (PrepareListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
