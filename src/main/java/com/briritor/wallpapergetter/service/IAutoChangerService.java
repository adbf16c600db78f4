/*
 * Defines the Binder interface through which clients start and stop the auto changer and register
 * or unregister a callback object. Stub is the service-side base class: onTransact checks the
 * interface token, dispatches on the transaction code to the matching abstract method and writes a
 * success reply. Proxy is the client side: each method writes the token, and for the callback
 * methods the callback's binder, transacts with the matching code, then rethrows any exception
 * recorded in the reply. asInterface returns the local object when the binder lives in this
 * process and a Proxy otherwise. The TRANSACTION_ codes are the only link between the two sides,
 * so both must use the same values.
 */
package com.briritor.wallpapergetter.service;

import android.os.IBinder;

/**
 * Interface clients use to start and stop the auto changer and to register for its callbacks.
 */
public interface IAutoChangerService extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.briritor.wallpapergetter.service.IAutoChangerService
{
/**
 * Proxy writes this string as the interface token, onTransact checks it with enforceInterface, and
 * asInterface uses it as the queryLocalInterface key, so both ends must hold the same value.
 */
private static final java.lang.String DESCRIPTOR = "com.briritor.wallpapergetter.service.IAutoChangerService";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface return
// it directly when the caller is in the same process.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.briritor.wallpapergetter.service.IAutoChangerService interface,
 * generating a proxy if needed.
 */
public static com.briritor.wallpapergetter.service.IAutoChangerService asInterface(android.os.IBinder obj)
{
// A null binder, such as one from a connection that gave none, yields a null interface instead of
// a Proxy.
if ((obj==null)) {
return null;
}
// queryLocalInterface gives a non-null result only for a local Binder attached under DESCRIPTOR,
// and calls then go straight to that object with no parcelling.
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.briritor.wallpapergetter.service.IAutoChangerService))) {
return ((com.briritor.wallpapergetter.service.IAutoChangerService)iin);
}
// The binder belongs to another process, so it is wrapped in a Proxy that turns each call into a
// transact.
return new com.briritor.wallpapergetter.service.IAutoChangerService.Stub.Proxy(obj);
}
public android.os.IBinder asBinder()
{
return this;
}
public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
// This answers a descriptor query with no interface token to check, which is why enforceInterface
// is not called here.
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_stopAutoChanger:
{
// enforceInterface throws a SecurityException when the token in data is not DESCRIPTOR, so a
// parcel meant for another interface is refused before stopAutoChanger runs.
data.enforceInterface(DESCRIPTOR);
this.stopAutoChanger();
// Marks the call as successful, so the Proxy's readException returns normally.
reply.writeNoException();
return true;
}
case TRANSACTION_startAutoChanger:
{
data.enforceInterface(DESCRIPTOR);
this.startAutoChanger();
reply.writeNoException();
return true;
}
case TRANSACTION_registerCallback:
{
data.enforceInterface(DESCRIPTOR);
com.briritor.wallpapergetter.service.IAutoChangerServiceCallback _arg0;
// The callback arrives as a binder, and asInterface turns it into the local callback object or a
// proxy to the caller's process; a null binder is passed on as a null callback.
_arg0 = com.briritor.wallpapergetter.service.IAutoChangerServiceCallback.Stub.asInterface(data.readStrongBinder());
this.registerCallback(_arg0);
reply.writeNoException();
return true;
}
case TRANSACTION_unregisterCallback:
{
data.enforceInterface(DESCRIPTOR);
com.briritor.wallpapergetter.service.IAutoChangerServiceCallback _arg0;
_arg0 = com.briritor.wallpapergetter.service.IAutoChangerServiceCallback.Stub.asInterface(data.readStrongBinder());
this.unregisterCallback(_arg0);
reply.writeNoException();
return true;
}
}
// Codes not listed here go to Binder's default handling, which does not run any of the four
// methods.
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.briritor.wallpapergetter.service.IAutoChangerService
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
public void stopAutoChanger() throws android.os.RemoteException
{
// Both parcels are taken from a shared pool, and the finally block recycles them even when
// transact or readException throws.
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// Flags 0 makes this a two-way call that blocks until the service has written its reply.
mRemote.transact(Stub.TRANSACTION_stopAutoChanger, _data, _reply, 0);
// Rethrows on this side any exception the service wrote into the reply instead of
// writeNoException.
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void startAutoChanger() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
mRemote.transact(Stub.TRANSACTION_startAutoChanger, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void registerCallback(com.briritor.wallpapergetter.service.IAutoChangerServiceCallback cb) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// A null callback is sent as a null binder, and the service side reads it back as null.
_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public void unregisterCallback(com.briritor.wallpapergetter.service.IAutoChangerServiceCallback cb) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeStrongBinder((((cb!=null))?(cb.asBinder()):(null)));
mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
}
/**
 * The codes are FIRST_CALL_TRANSACTION plus 0 to 3, and Stub and Proxy both read these constants,
 * so a changed value changes both ends of the current build together.
 */
static final int TRANSACTION_stopAutoChanger = (IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_startAutoChanger = (IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
public void stopAutoChanger() throws android.os.RemoteException;
public void startAutoChanger() throws android.os.RemoteException;
public void registerCallback(com.briritor.wallpapergetter.service.IAutoChangerServiceCallback cb) throws android.os.RemoteException;
public void unregisterCallback(com.briritor.wallpapergetter.service.IAutoChangerServiceCallback cb) throws android.os.RemoteException;
}
