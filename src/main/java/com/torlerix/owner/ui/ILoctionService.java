/*
 * Binder interface for starting and stopping location updates across processes. Stub is the
 * service side: it dispatches incoming transaction codes to startLocation or stopLocation. Proxy
 * is the client side: each call writes the interface token, transacts synchronously and rethrows
 * any remote exception. A client obtains one of the two through asInterface.
 */
package com.torlerix.owner.ui;

public interface ILoctionService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.torlerix.owner.ui.ILoctionService
{
/**
 * Must match the token the proxy writes and the one enforceInterface checks, or every call is
 * rejected.
 */
private static final java.lang.String DESCRIPTOR = "com.torlerix.owner.ui.ILoctionService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registers this stub under DESCRIPTOR, so queryLocalInterface in the same process finds it.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.torlerix.owner.ui.ILoctionService interface,
 * generating a proxy if needed.
 */
public static com.torlerix.owner.ui.ILoctionService asInterface(android.os.IBinder obj)
{
// A null binder yields null rather than a proxy.
if ((obj==null)) {
return null;
}
// A binder from the same process returns the stub itself, so calls skip parceling; any other
// binder gets wrapped in a Proxy.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.torlerix.owner.ui.ILoctionService))) {
return ((com.torlerix.owner.ui.ILoctionService)iin);
}
return new com.torlerix.owner.ui.ILoctionService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// Answers the framework's query for the interface name with DESCRIPTOR.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_startLocation:
{
// Both calls carry only the interface token.
data.enforceInterface(DESCRIPTOR);
this.startLocation();
// Pairs with readException in the proxy; the reply must start with this status.
reply.writeNoException();
return true;
}
case TRANSACTION_stopLocation:
{
data.enforceInterface(DESCRIPTOR);
this.stopLocation();
reply.writeNoException();
return true;
}
}
// Codes this interface does not define go to Binder's default handling.
return super.onTransact(code, data, reply, flags);
}
/**
 * Holds the remote binder and turns each interface call into a transaction on it.
 */
private static class Proxy implements com.torlerix.owner.ui.ILoctionService
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
// Returns the wrapped binder, not this proxy.
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void startLocation() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Flags 0 makes the call block until the service has written its reply.
mRemote.transact(Stub.TRANSACTION_startLocation, _data, _reply, 0);
// Rethrows on the caller's side an exception the remote side wrote into the reply.
_reply.readException();
}
finally {
// Parcels go back to the pool even when transact throws.
_reply.recycle();
_data.recycle();
}
}
@Override public void stopLocation() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_stopLocation, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
/**
 * Transaction codes are offsets from FIRST_CALL_TRANSACTION, and both sides must agree on them.
 */
static final int TRANSACTION_startLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
/**
 * A new method takes the next offset; changing an existing one breaks callers compiled with the
 * old number.
 */
static final int TRANSACTION_stopLocation = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
}
/**
 * Neither method carries arguments or results, so each transaction holds only the token and each
 * reply only the status.
 */
public void startLocation() throws android.os.RemoteException;
public void stopLocation() throws android.os.RemoteException;
}
