/*
 * Defines a cross-process interface for a log upload service, together with its Binder plumbing.
 * Callers turn an IBinder into the interface with fromBinder. They get the local object when the
 * service lives in the same process and a proxy otherwise. Each proxy method writes the interface
 * token and its arguments into a Parcel, sends them under a fixed transaction code and rethrows
 * any remote exception. On the service side, onTransact reads the same values in the same order
 * and calls the matching abstract method.
 */
package com.lib.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILogServiceAidlInterface extends IInterface {

	/**
	 * 初始化日志上传服务
	 */
	void connectionService() throws RemoteException;

	/**
	 * 开启日志上传服务
	 * 
	 * @param filePath 日志文件路径
	 * @param url      日志上传URL
	 * @param flag     信息类型
	 */
	void startUploadLog(String filePath, String url, int flag) throws RemoteException;

	/**
	 * 停止日志上传服务
	 */
	void stopUploadLogFile() throws RemoteException;

	/**
	 * 暂停日志上传服务
	 */
	void pauseUploadLogFile(boolean pause) throws RemoteException;

	/**
	 * 初始化用户信息
	 */
	void setUserInfo(String userId, String userName, String userPhone, String userEmail) throws RemoteException;

	/**
	 * Service-side base class: a subclass supplies the five operations, and onTransact routes
	 * incoming calls to them.
	 */
	abstract class LogServiceBinder extends Binder implements ILogServiceAidlInterface {
		/**
		 * Identifies the interface both in each call's token and in local lookups. Proxy and stub
		 * must use the same text, or enforceInterface rejects the call.
		 */
		private static final String DESCRIPTOR = "com.lib.service.ILogServiceAidlInterface";
		/**
		 * Codes are offsets from the first user transaction and both sides share them, so changing
		 * a value or the order breaks callers built against the old numbering.
		 */
		static final int            TRANSACTION_connectionService   = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int            TRANSACTION_startUploadLog      = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int            TRANSACTION_stopUploadLogFile   = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int            TRANSACTION_pauseUploadLogFile  = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int            TRANSACTION_setUserInfo         = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public LogServiceBinder() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it directly.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ILogServiceAidlInterface fromBinder(IBinder b) {
			if (b == null) {
				return null;
			}
			// Non-null only when the Binder lives in this process; calls then skip parceling
			// entirely.
			IInterface iin = b.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ILogServiceAidlInterface) {
				return (ILogServiceAidlInterface) iin;
			}
			return new LogServiceProxy(b);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Answers the framework's query for this interface's descriptor.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_connectionService: {
					data.enforceInterface(DESCRIPTOR);
					this.connectionService();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_startUploadLog: {
					// Reads the arguments in the order the proxy writes them: file path, URL, then
					// flag.
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					int    _arg2 = data.readInt();
					this.startUploadLog(_arg0, _arg1, _arg2);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_stopUploadLogFile: {
					data.enforceInterface(DESCRIPTOR);
					this.stopUploadLogFile();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_pauseUploadLogFile: {
					data.enforceInterface(DESCRIPTOR);
					// Booleans travel as ints, 1 for true and 0 for false; any nonzero value reads
					// as true.
					boolean _arg0 = (0 != data.readInt());
					this.pauseUploadLogFile(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setUserInfo: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					String _arg2 = data.readString();
					String _arg3 = data.readString();
					this.setUserInfo(_arg0, _arg1, _arg2, _arg3);
					reply.writeNoException();
					return true;
				}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class LogServiceProxy implements ILogServiceAidlInterface {

			private IBinder remote;

			LogServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * 初始化日志上传服务
			 */
			@Override
			public void connectionService() throws RemoteException {
				Parcel _data  = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The token lets enforceInterface on the receiving side check that the call
					// targets this interface.
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flag 0 makes the call synchronous, so transact waits for the service's
					// reply.
					this.remote.transact(TRANSACTION_connectionService, _data, _reply, 0);
					// Rethrows an exception that the service reported in the reply.
					_reply.readException();
				} finally {
					// Parcels come from a shared pool, so both are recycled even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 开启日志上传服务
			 * 
			 * @param filePath 日志文件路径
			 * @param url      日志上传URL
			 */
			@Override
			public void startUploadLog(String filePath, String url, int flag) throws RemoteException {
				Parcel _data  = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(filePath);
					_data.writeString(url);
					_data.writeInt(flag);
					this.remote.transact(TRANSACTION_startUploadLog, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 停止日志上传服务
			 */
			@Override
			public void stopUploadLogFile() throws RemoteException {
				Parcel _data  = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					this.remote.transact(TRANSACTION_stopUploadLogFile, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 暂停日志上传服务
			 */
			@Override
			public void pauseUploadLogFile(boolean pause) throws RemoteException {
				Parcel _data  = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((pause) ? (1) : (0)));
					this.remote.transact(TRANSACTION_pauseUploadLogFile, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 初始化用户信息
			 */
			@Override
			public void setUserInfo(String accId, String name, String phone, String email) throws RemoteException {
				Parcel _data  = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The order must match what onTransact reads: id, name, phone, then email.
					_data.writeString(accId);
					_data.writeString(name);
					_data.writeString(phone);
					_data.writeString(email);
					this.remote.transact(TRANSACTION_setUserInfo, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
