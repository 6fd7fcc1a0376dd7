/*
 * Defines a cross-process callback that takes an action and its parameters and returns a text
 * response. It includes a Binder base class that dispatches incoming calls and a proxy that sends
 * them. fromBinder returns the local object in the same process and a proxy otherwise. Both sides
 * pass the action first and the parameters second. The reply carries an exception marker followed
 * by the response.
 */
package com.lib.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INanoHTTPDCallback extends IInterface {
	/**
	 * 业务行为回调
	 * 
	 * @param action 行为动作
	 * @throws RemoteException
	 */
	String onActionMsg(String action, String paras) throws RemoteException;

	public static abstract class CallbackBinder extends Binder implements INanoHTTPDCallback {
		/**
		 * Must equal the token the proxy writes, or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR        = "com.lib.service.INanoHTTPDCallback";
		static final         int    TRANSACTION_onActionMsg = (IBinder.FIRST_CALL_TRANSACTION + 0);

		/** Construct the stub and attach it to the interface. */
		public CallbackBinder() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static INanoHTTPDCallback fromBinder(IBinder b) {
			if (b == null) {
				return null;
			}
			IInterface iin = b.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof INanoHTTPDCallback) {
				return (INanoHTTPDCallback) iin;
			}
			return new CallbackProxy(b);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_onActionMsg: {
					data.enforceInterface(DESCRIPTOR);
					String action = data.readString();
					String paras = data.readString();
					String response = this.onActionMsg(action, paras);
					// The exception marker is written before the response, matching the proxy,
					// which reads the marker first and the string second.
					reply.writeNoException();
					reply.writeString(response);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class CallbackProxy implements INanoHTTPDCallback {

			private IBinder remote;

			CallbackProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String onActionMsg(String action, String paras) throws RemoteException {
				Parcel _data  = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(action);
					_data.writeString(paras);
					this.remote.transact(TRANSACTION_onActionMsg, _data, _reply, 0);
					_reply.readException();
					// Read only after readException, so a remote failure surfaces as an exception
					// rather than a misread string.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
