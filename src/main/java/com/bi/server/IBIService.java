/*
 * Defines a Binder IPC contract for sending log records to a service, with a Stub that the service
 * extends and a Proxy that callers get from asInterface. Each Proxy method packs the interface
 * token and its arguments into a Parcel, sends it under a transaction code and waits for the
 * reply. Stub.onTransact matches that code, checks the token, reads the arguments back in the same
 * order, calls the abstract method and writes the reply. The TRANSACTION_ constants are the only
 * link between the two sides, so both must agree on each code and on the order and type of every
 * field. Within one process, asInterface returns the local object and calls skip parceling.
 */
package com.bi.server;

public interface IBIService extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.bi.server.IBIService {
        /**
         * Interface token: every Proxy call writes it first, every Stub case except
         * INTERFACE_TRANSACTION enforces it, and INTERFACE_TRANSACTION replies with it. Both sides
         * must use the same value, or every call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.bi.server.IBIService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it,
            // so that asInterface hands back the object directly when caller and service share a
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.bi.server.IBIService interface,
         * generating a proxy if needed.
         */
        public static com.bi.server.IBIService asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process and was registered by
            // attachInterface. For a remote binder it is null, and the code falls through to
            // wrapping the binder in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.bi.server.IBIService))) {
                return ((com.bi.server.IBIService) iin);
            }
            return new com.bi.server.IBIService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the Binder that gets handed to other processes.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case must read fields in exactly the order and types that the matching Proxy
            // method writes them; a mismatch shifts every later read.
            switch (code) {
                // This case answers with the descriptor before any token check, so a peer can
                // learn the interface name without knowing it beforehand.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_logMessage: {
                    // enforceInterface reads the token that writeInterfaceToken put first. If the
                    // token differs, the platform throws instead of dispatching, so a parcel meant
                    // for another interface never reaches logMessage.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String log;
                    log = data.readString();
                    this.logMessage(log);
                    // The no-exception header is what the Proxy's readException consumes; without
                    // it the caller would misread the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logTriple: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String tag;
                    tag = data.readString();
                    java.lang.String k;
                    k = data.readString();
                    java.lang.String v;
                    v = data.readString();
                    this.logTriple(tag, k, v);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryLog: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // The result is written only after the no-exception header, matching the
                    // Proxy, which calls readException before readString.
                    java.lang.String _result = this.queryLog(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_deleteLog: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.deleteLog(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logPair: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String key;
                    key = data.readString();
                    java.lang.String value;
                    value = data.readString();
                    this.logPair(key, value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateLog: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    this.updateLog(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logEntry: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String group;
                    group = data.readString();
                    int type;
                    // The three ints arrive in the order type, priority, retryLimit, and are then
                    // passed to logEntry in that same order.
                    type = data.readInt();
                    int priority;
                    priority = data.readInt();
                    int retryLimit;
                    retryLimit = data.readInt();
                    java.lang.String t;
                    t = data.readString();
                    this.logEntry(group, type, priority, retryLimit, t);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_logBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.IBinder binder;
                    // readStrongBinder yields a binder object that lets the implementation reach
                    // the caller-supplied object, which may live in another process.
                    binder = data.readStrongBinder();
                    java.lang.String group;
                    group = data.readString();
                    int t;
                    t = data.readInt();
                    int s;
                    s = data.readInt();
                    int r;
                    r = data.readInt();
                    long lo;
                    // The long sits between the three ints and the final string, mirroring
                    // writeLong in the Proxy; reading it as an int would shift the string.
                    lo = data.readLong();
                    java.lang.String msg;
                    msg = data.readString();
                    this.logBinder(binder, group, t, s, r, lo, msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface(DESCRIPTOR);
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logFlags: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean b1;
                    // Booleans travel as ints; any non-zero value reads as true, and the Proxy
                    // sends 1 or 0.
                    b1 = (0 != data.readInt());
                    boolean b2;
                    b2 = (0 != data.readInt());
                    java.lang.String group;
                    group = data.readString();
                    java.lang.String msg;
                    msg = data.readString();
                    this.logFlags(b1, b2, group, msg);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a binder in another process. Each method obtains two
         * Parcels, writes the token and its arguments, transacts synchronously, rethrows any
         * exception the service reported, and recycles both Parcels in finally.
         */
        private static class Proxy implements com.bi.server.IBIService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void logEntry(java.lang.String tag, int type, int priority, int retryLimit, java.lang.String t) throws android.os.RemoteException {
                // Parcels come from a shared pool and must be recycled exactly once; the finally
                // block does this even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(tag);
                    _data.writeInt(type);
                    _data.writeInt(priority);
                    _data.writeInt(retryLimit);
                    _data.writeString(t);
                    // Flag 0 makes this a two-way call: the caller blocks until the service's
                    // onTransact returns, so the reply parcel is filled before it is read.
                    mRemote.transact(TRANSACTION_logEntry, _data, _reply, 0);
                    // readException rethrows an exception that the service reported in the reply;
                    // otherwise it consumes the no-exception header written by the Stub.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logBinder(android.os.IBinder binder, java.lang.String group, int t, int s, int r, long lo, java.lang.String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The binder is written right after the token, and the Stub reads it first for
                    // the same reason; the remaining fields follow in the order group, three ints,
                    // long, string.
                    _data.writeStrongBinder(binder);
                    _data.writeString(group);
                    _data.writeInt(t);
                    _data.writeInt(s);
                    _data.writeInt(r);
                    _data.writeLong(lo);
                    _data.writeString(msg);
                    mRemote.transact(TRANSACTION_logBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logPair(java.lang.String k, java.lang.String v) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(k);
                    _data.writeString(v);
                    mRemote.transact(TRANSACTION_logPair, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logMessage(java.lang.String v) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(v);
                    mRemote.transact(TRANSACTION_logMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logTriple(java.lang.String k, java.lang.String v, java.lang.String m) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(k);
                    _data.writeString(v);
                    _data.writeString(m);
                    mRemote.transact(TRANSACTION_logTriple, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateLog(java.lang.String id, java.lang.String v) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    _data.writeString(v);
                    mRemote.transact(TRANSACTION_updateLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteLog(java.lang.String id) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    mRemote.transact(TRANSACTION_deleteLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public java.lang.String queryLog(java.lang.String q) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(q);
                    mRemote.transact(TRANSACTION_queryLog, _data, _reply, 0);
                    _reply.readException();
                    // The result is read inside try, before the reply parcel is recycled, and is
                    // returned only after finally has run.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void flush() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the Stub's flush case reads nothing beyond it.
                    mRemote.transact(TRANSACTION_flush, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logFlags(boolean b1, boolean b2, java.lang.String group, java.lang.String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each boolean is encoded as 1 or 0, which the Stub turns back into true or
                    // false by comparing with 0.
                    _data.writeInt(((b1) ? (1) : (0)));
                    _data.writeInt(((b2) ? (1) : (0)));
                    _data.writeString(group);
                    _data.writeString(msg);
                    mRemote.transact(TRANSACTION_logFlags, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so logEntry takes the first user code and
         * logFlags takes the first plus 9. Renumbering a method breaks peers built with the old
         * numbers.
         */
        static final int TRANSACTION_logEntry = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_logBinder = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_logPair = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_logMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_logTriple = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_updateLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_deleteLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_queryLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_flush = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_logFlags = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    }

    /**
     * Parameter names here differ from those in Stub and Proxy, but only position matters across
     * the wire: the Stub passes its locals in declaration order.
     */
    public void logEntry(java.lang.String group, int type, int priority, int retryLimit, java.lang.String msg) throws android.os.RemoteException;

    /**
     * The Stub passes its t, s, r and lo into type, priority, retryLimit and t in that order.
     */
    public void logBinder(android.os.IBinder binder, java.lang.String group, int type, int priority, int retryLimit, long t, java.lang.String msg) throws android.os.RemoteException;

    public void logPair(java.lang.String group, java.lang.String msg) throws android.os.RemoteException;

    public void logMessage(java.lang.String msg) throws android.os.RemoteException;

    public void logTriple(java.lang.String tag, java.lang.String group, java.lang.String msg) throws android.os.RemoteException;

    public void updateLog(java.lang.String id, java.lang.String msg) throws android.os.RemoteException;

    public void deleteLog(java.lang.String id) throws android.os.RemoteException;

    /**
     * This is the only method whose reply carries a value beyond the exception header.
     */
    public java.lang.String queryLog(java.lang.String q) throws android.os.RemoteException;

    public void flush() throws android.os.RemoteException;

    public void logFlags(boolean immediate, boolean withId, java.lang.String group, java.lang.String msg) throws android.os.RemoteException;
}
