/*
 * Defines a Binder interface with two calls, gameStarted and gameEnded, which take no arguments
 * and return nothing, together with the Stub and Proxy that carry them. A client passes a binder
 * to asInterface. A local Stub comes back as is; otherwise a Proxy wraps the binder. Each Proxy
 * call writes the descriptor token into a Parcel and sends a fixed transaction code, and the
 * receiving Stub's onTransact checks the token and dispatches to the matching abstract method.
 */
package com.android.leon;

import android.os.IBinder;

public interface ISaintService extends android.os.IInterface 
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.leon.ISaintService 
	{
		/**
		 * Used both as the local-interface key and as the token checked on every call, so the Stub
		 * and the Proxy must agree on it.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.leon.ISaintService";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.android.leon.ISaintService interface,
		 * generating a proxy if needed.
		 */
		public static com.android.leon.ISaintService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A binder living in this process returns its own Stub here, so calls skip Parcel
			// marshalling entirely.
			android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.leon.ISaintService))) {
				return ((com.android.leon.ISaintService)iin);
			}
			return new com.android.leon.ISaintService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Runs on a binder thread for each incoming transaction and returns true once the code has
		 * been handled.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_gameStarted:
				{
					// Throws SecurityException if the token written by the Proxy's
					// writeInterfaceToken does not match.
					data.enforceInterface(DESCRIPTOR);
					this.gameStarted();
					// Lets the caller's readException return normally.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_gameEnded:
				{
					data.enforceInterface(DESCRIPTOR);
					this.gameEnded();
					reply.writeNoException();
					return true;
				}
			}
			// Codes not listed here fall back to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.leon.ISaintService 
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public void gameStarted() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_gameStarted, _data, _reply, 0);
					// Rethrows on this side any exception the remote side wrote into the reply.
					_reply.readException();
				}
				finally {
					// The finally block returns both Parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void gameEnded() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_gameEnded, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * The Proxy sends these codes and onTransact switches on them, so both sides must use the
		 * same values.
		 */
		static final int TRANSACTION_gameStarted = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_gameEnded = (IBinder.FIRST_CALL_TRANSACTION + 1);
	}
	public void gameStarted() throws android.os.RemoteException;
	public void gameEnded() throws android.os.RemoteException;
}
