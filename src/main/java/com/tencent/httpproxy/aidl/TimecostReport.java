/*
 * Declares a binder interface over time-cost statistics that mirrors PlayTimecostReport method for
 * method, with each method also throwing RemoteException. The plain getters take no argument,
 * while the query methods take an int timecost where PlayTimecostReport's take key. The Stub
 * attaches itself under its descriptor so that asInterface can get the object back from its
 * binder.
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
public interface TimecostReport extends IInterface {
    int getReportCount() throws RemoteException;

    int getCostTotal() throws RemoteException;

    int getCostMax() throws RemoteException;

    int getCostMin() throws RemoteException;

    int queryReportCount(int timecost) throws RemoteException;

    int queryCostTotal(int timecost) throws RemoteException;

    int queryCostMax(int timecost) throws RemoteException;

    int queryCostMin(int timecost) throws RemoteException;

    int queryCostAverage(int timecost) throws RemoteException;

    String getReportData() throws RemoteException;

    String getReportVersion() throws RemoteException;

    abstract class Stub extends Binder implements TimecostReport {
        private static final String DESCRIPTOR = "com.tencent.httpproxy.aidl.TimecostReport";

        public Stub() {
            // asInterface relies on this registration; the descriptor string must match the one it
            // queries.
            attachInterface(this, DESCRIPTOR);
        }

        public static TimecostReport asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // Null unless the binder holds a local TimecostReport under this descriptor.
            return local instanceof TimecostReport ? (TimecostReport) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
