/*
 * Declares a binder interface of playback callbacks and setters whose arguments are plain ints and
 * strings, with a Stub built like the others in this package. The Stub attaches itself under its
 * descriptor when constructed, and asInterface returns that object when given its binder. Stub
 * implements none of the listed methods, so a concrete subclass must supply all of them.
 */
package com.tencent.httpproxy.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the download service. Stub answers only in-process callers: asInterface
 * gives the local object, or null for a binder of another process.
 */
public interface PlayListener extends IInterface {
    /**
     * Position and duration are longs, the same type that getPosition and getDuration return.
     */
    void onProgress(long position, long duration) throws RemoteException;

    void onError(int arg1, String arg2, String arg3) throws RemoteException;

    void onWarning(int arg1, String arg2, String arg3) throws RemoteException;

    void onInfo(int arg1, int arg2, String arg3) throws RemoteException;

    String getFileName(int arg1) throws RemoteException;

    void onFileInfo(int arg1, String arg2) throws RemoteException;

    long getPosition() throws RemoteException;

    long getDuration() throws RemoteException;

    int getState() throws RemoteException;

    long getBufferedPosition() throws RemoteException;

    void setRange(int arg1, int arg2) throws RemoteException;

    void setSpeed(int arg1) throws RemoteException;

    void setVolume(int arg1) throws RemoteException;

    void setMode(int arg1) throws RemoteException;

    void setDataSource(String arg1) throws RemoteException;

    void setUrl(String arg1) throws RemoteException;

    void setHeader(String arg1, String arg2) throws RemoteException;

    void setOption(String arg1, int arg2) throws RemoteException;

    /**
     * The list is raw, so the compiler does not check its element type.
     */
    void onPieces(int playType, List list) throws RemoteException;

    abstract class Stub extends Binder implements PlayListener {
        private static final String DESCRIPTOR = "com.tencent.httpproxy.aidl.PlayListener";

        public Stub() {
            // This must use the same DESCRIPTOR that asInterface queries, or the lookup finds
            // nothing.
            attachInterface(this, DESCRIPTOR);
        }

        public static PlayListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A null binder, or one whose local interface is of another type, gives null instead
            // of throwing.
            return local instanceof PlayListener ? (PlayListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
