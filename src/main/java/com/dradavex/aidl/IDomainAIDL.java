/*
 * Defines a Binder interface for fetching domains across processes: get by key, getAndPost with
 * extra params and a request state, and detectByUser to trigger detection. Stub is the receiving
 * side, decoding each transaction code into a call on the implementation and writing the result
 * back. Proxy is the calling side: it writes the arguments into a Parcel, makes a blocking
 * transact, and reads back either the result or an exception the remote side reported. Both sides
 * must agree on the descriptor, the transaction codes and the argument order.
 */
package com.dradavex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL通信借口
 */
public interface IDomainAIDL extends IInterface {
	/**
	 * 根据域名key获取域名
	 */
	public String get(String key) throws RemoteException;

	/**
	 * 根据域名key获取域名
	 */
	public String getAndPost(String key, String params, int state)
			throws RemoteException;

	/**
	 * 用户手动探测域名
	 */
	public void detectByUser(String key) throws RemoteException;

	public abstract static class Stub extends Binder implements IDomainAIDL {
		private static final String DESCRIPTOR = "com.dradavex.aidl.IDomainAIDL";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object under the descriptor lets queryLocalInterface find it, so
			// callers in the same process bypass Parcel marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IDomainAIDL interface,
		 * generating a proxy if needed.
		 */
		public static IDomainAIDL asInterface(IBinder obj) {
			// A null binder gives a null interface rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			// A local match is returned directly; otherwise the binder lives in another process
			// and is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDomainAIDL))) {
				return ((IDomainAIDL) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
			switch (code) {
			// Descriptor queries are answered before any token check.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_get: {
				// enforceInterface compares the token written by writeInterfaceToken and throws
				// SecurityException on a mismatch.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _result = this.get(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getAndPost: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// Reads must follow the Proxy's write order of key, params and state, or the
				// values shift into the wrong arguments.
				_arg0 = data.readString();
				String params = data.readString();
				int state = data.readInt();
				String _result = this.getAndPost(_arg0, params, state);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_detectByUser: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.detectByUser(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling, which reports them as not handled.
			return super.onTransact(code, data, reply, flags);

		}

		private static class Proxy implements IDomainAIDL {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String get(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					// Flags 0 make this a synchronous call that waits for the reply Parcel to be
					// filled.
					mRemote.transact(Stub.TRANSACTION_get, _data, _reply, 0);
					// This must come before reading the result, because it rethrows any exception
					// the Stub wrote in place of writeNoException.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					// Recycling in finally returns both Parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getAndPost(String key, String params, int state)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(params);
					_data.writeInt(state);
					mRemote.transact(Stub.TRANSACTION_getAndPost, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void detectByUser(String key) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					mRemote.transact(Stub.TRANSACTION_detectByUser, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, so both processes must use the same
		 * numbering for each method.
		 */
		static final int TRANSACTION_get = (IBinder.FIRST_CALL_TRANSACTION + 0);

		static final int TRANSACTION_getAndPost = (IBinder.FIRST_CALL_TRANSACTION + 1);

		static final int TRANSACTION_detectByUser = (IBinder.FIRST_CALL_TRANSACTION + 2);
	}

}
