/*
 * Declares a binder interface whose getters have the same names and return types as LogListener's
 * settings getters, plus reportStat for sending one statistic. So each getter here can be answered
 * by the LogListener method of the same name. A Stub attaches itself under its descriptor, and
 * asInterface gets it back from its binder.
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
public interface UtilsAidl extends IInterface {
    int getState() throws RemoteException;

    String getUserAgent() throws RemoteException;

    String getToken() throws RemoteException;

    String getPath() throws RemoteException;

    int getNetType() throws RemoteException;

    int getErrorCode() throws RemoteException;

    String getDeviceId() throws RemoteException;

    String getCookie() throws RemoteException;

    String getHost() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    void reportStat(String key, int proxyErrorCode, int extra, String httpHost, String traceInfo) throws RemoteException;

    abstract class Stub extends Binder implements UtilsAidl {
        private static final String DESCRIPTOR = "com.tencent.httpproxy.aidl.UtilsAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UtilsAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Null for a null binder or one without a local UtilsAidl under this descriptor.
            return local instanceof UtilsAidl ? (UtilsAidl) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
