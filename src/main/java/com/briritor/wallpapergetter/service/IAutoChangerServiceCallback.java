/*
 * Defines the one-way callback through which AutoChangerService signals bound clients after each
 * reschedule. A client subclasses Stub and implements wallpaperChanged, and the service keeps the
 * client's binder. Calls from another process go through Proxy, which writes the descriptor and
 * sends TRANSACTION_wallpaperChanged; onTransact checks it and dispatches.
 */
package com.briritor.wallpapergetter.service;

import android.os.IBinder;

public interface IAutoChangerServiceCallback extends android.os.IInterface
{
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.briritor.wallpapergetter.service.IAutoChangerServiceCallback
{
private static final java.lang.String DESCRIPTOR = "com.briritor.wallpapergetter.service.IAutoChangerServiceCallback";
/** Construct the stub at attach it to the interface. */
public Stub()
{
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.briritor.wallpapergetter.service.IAutoChangerServiceCallback interface,
 * generating a proxy if needed.
 */
public static com.briritor.wallpapergetter.service.IAutoChangerServiceCallback asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// Within one process queryLocalInterface returns the Stub itself, so calls skip parceling;
// otherwise a Proxy wraps the remote binder.
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.briritor.wallpapergetter.service.IAutoChangerServiceCallback))) {
return ((com.briritor.wallpapergetter.service.IAutoChangerServiceCallback)iin);
}
return new com.briritor.wallpapergetter.service.IAutoChangerServiceCallback.Stub.Proxy(obj);
}
public android.os.IBinder asBinder()
{
return this;
}
public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_wallpaperChanged:
{
// Throws SecurityException if the token the Proxy wrote doesn't match DESCRIPTOR.
data.enforceInterface(DESCRIPTOR);
this.wallpaperChanged();
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.briritor.wallpapergetter.service.IAutoChangerServiceCallback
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
/*
	 * 壁紙が変更されたことを呼んでくる
	 */
public void wallpaperChanged() throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
// FLAG_ONEWAY with a null reply makes transact return without waiting, so a slow client cannot
// stall the service's broadcast loop.
mRemote.transact(Stub.TRANSACTION_wallpaperChanged, _data, null, android.os.IBinder.FLAG_ONEWAY);
}
finally {
_data.recycle();
}
}
}
/**
 * Codes start at FIRST_CALL_TRANSACTION; both sides must agree on this value.
 */
static final int TRANSACTION_wallpaperChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
/*
	 * 壁紙が変更されたことを呼んでくる
	 */
public void wallpaperChanged() throws android.os.RemoteException;
}
