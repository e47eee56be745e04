/*
 * Binder interface that lets bound clients ask the chat service to send a message. Stub is the
 * service-side object. asInterface returns the Stub itself when caller and service share a
 * process, and otherwise wraps the binder in a Proxy. The Proxy writes the descriptor token and
 * the string, transacts with TRANSACTION_sendMessage and reads back the boolean. Stub.onTransact
 * reads the same fields in the same order and calls sendMessage.
 */
package com.belleren.baoyanghuitechnician.ui.msg;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IBackService extends IInterface {
	/**
	 * Sends a message over the service's socket connection.
	 */
	public boolean sendMessage(String dataMsg) throws RemoteException;

	public abstract static class Stub extends Binder implements IBackService {
		private static final String DESCRIPTOR = "com.belleren.baoyanghuitechnician.ui.msg.IBackService";

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
			// callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IBackService asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IBackService))) {
				return ((IBackService) iin);
			}
			return new IBackService.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the framework's query for the interface descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_sendMessage: {
				// Rejects a parcel whose interface token is not DESCRIPTOR, matching the
				// writeInterfaceToken call in Proxy.
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				boolean _result = this.sendMessage(_arg0);
				reply.writeNoException();
				// The boolean travels as an int, 1 for true and 0 for false, and Proxy turns any
				// non-zero value back into true.
				reply.writeInt(((_result) ? (1) : (0)));
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IBackService {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public boolean sendMessage(String dataMsg)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(dataMsg);
					mRemote.transact(Stub.TRANSACTION_sendMessage, _data,
							_reply, 0);
					// Rethrows an exception reported by the remote side; otherwise the reply holds
					// the int written by onTransact.
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					// The finally block returns both parcels to the pool even when transact
					// throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

		/**
		 * Proxy and onTransact must use the same code; FIRST_CALL_TRANSACTION is the first code
		 * available to user-defined methods.
		 */
		static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
