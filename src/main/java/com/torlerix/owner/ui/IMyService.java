/*
 * Defines a one-method Binder interface that passes a user id string across processes. Callers get
 * an implementation from Stub.asInterface, which returns the local object when the binder lives in
 * the same process and a Proxy otherwise. The Proxy writes the string into a Parcel. The Stub's
 * onTransact reads it back and calls the concrete setUserId.
 */
package com.torlerix.owner.ui;

public interface IMyService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.torlerix.owner.ui.IMyService
{
private static final java.lang.String DESCRIPTOR = "com.torlerix.owner.ui.IMyService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.torlerix.owner.ui.IMyService interface,
 * generating a proxy if needed.
 */
public static com.torlerix.owner.ui.IMyService asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// queryLocalInterface finds the object registered by attachInterface in the Stub constructor, so
// same-process callers skip marshalling; a null binder has already returned null.
android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.torlerix.owner.ui.IMyService))) {
return ((com.torlerix.owner.ui.IMyService)iin);
}
return new com.torlerix.owner.ui.IMyService.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_setUserId:
{
// Rejects any parcel whose interface token differs from the one the Proxy writes first.
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
_arg0 = data.readString();
this.setUserId(_arg0);
reply.writeNoException();
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.torlerix.owner.ui.IMyService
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
@Override public void setUserId(java.lang.String userId) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(userId);
// Flags 0 makes this a blocking call that waits for the reply; readException then rethrows any
// exception the remote side reported.
mRemote.transact(Stub.TRANSACTION_setUserId, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
/**
 * Stub and Proxy both dispatch on this code, so they must use the same value.
 */
static final int TRANSACTION_setUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
}
public void setUserId(java.lang.String userId) throws android.os.RemoteException;
}
