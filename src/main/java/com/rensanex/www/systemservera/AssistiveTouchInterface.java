/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: AssistiveTouchInterface.aidl
 */
package com.rensanex.www.systemservera;
public interface AssistiveTouchInterface extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.rensanex.www.systemservera.AssistiveTouchInterface
  {
    private static final java.lang.String DESCRIPTOR = "com.rensanex.www.systemservera.AssistiveTouchInterface";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.rensanex.www.systemservera.AssistiveTouchInterface interface,
     * generating a proxy if needed.
     */
    public static com.rensanex.www.systemservera.AssistiveTouchInterface asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.rensanex.www.systemservera.AssistiveTouchInterface))) {
        return ((com.rensanex.www.systemservera.AssistiveTouchInterface)iin);
      }
      return new com.rensanex.www.systemservera.AssistiveTouchInterface.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_showMiniMode:
        {
          data.enforceInterface(descriptor);
          this.showMiniMode();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_hideMiniMode:
        {
          data.enforceInterface(descriptor);
          this.hideMiniMode();
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.rensanex.www.systemservera.AssistiveTouchInterface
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
      @Override public void showMiniMode() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_showMiniMode, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void hideMiniMode() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_hideMiniMode, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_showMiniMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_hideMiniMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void showMiniMode() throws android.os.RemoteException;
  public void hideMiniMode() throws android.os.RemoteException;
}
