/*
 * This file is auto-generated.  DO NOT MODIFY.
 * Original file: ISystemServerInterface.aidl
 */
package com.rensanex.www.systemservera;
public interface ISystemServerInterface extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.rensanex.www.systemservera.ISystemServerInterface
  {
    private static final java.lang.String DESCRIPTOR = "com.rensanex.www.systemservera.ISystemServerInterface";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.rensanex.www.systemservera.ISystemServerInterface interface,
     * generating a proxy if needed.
     */
    public static com.rensanex.www.systemservera.ISystemServerInterface asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.rensanex.www.systemservera.ISystemServerInterface))) {
        return ((com.rensanex.www.systemservera.ISystemServerInterface)iin);
      }
      return new com.rensanex.www.systemservera.ISystemServerInterface.Stub.Proxy(obj);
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
        case TRANSACTION_setSystemTime:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.setSystemTime(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setSystemIP2:
        {
          data.enforceInterface(descriptor);
          com.rensanex.www.systemservera.IPBean2 _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.rensanex.www.systemservera.IPBean2.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.setSystemIP2(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setSystemScreenBrightness:
        {
          data.enforceInterface(descriptor);
          com.rensanex.www.systemservera.ScreenBrightnessBean _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.rensanex.www.systemservera.ScreenBrightnessBean.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.setSystemScreenBrightness(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_updateSystemLanguage:
        {
          data.enforceInterface(descriptor);
          com.rensanex.www.systemservera.SystemLanguageBean _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.rensanex.www.systemservera.SystemLanguageBean.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateSystemLanguage(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_updateMultipleLanguage:
        {
          data.enforceInterface(descriptor);
          com.rensanex.www.systemservera.MultipleLanguageBean _arg0;
          if ((0!=data.readInt())) {
            _arg0 = com.rensanex.www.systemservera.MultipleLanguageBean.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.updateMultipleLanguage(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.rensanex.www.systemservera.ISystemServerInterface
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
      @Override public void setSystemTime(java.lang.String time) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(time);
          mRemote.transact(Stub.TRANSACTION_setSystemTime, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setSystemIP2(com.rensanex.www.systemservera.IPBean2 ipBean) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((ipBean!=null)) {
            _data.writeInt(1);
            ipBean.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_setSystemIP2, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setSystemScreenBrightness(com.rensanex.www.systemservera.ScreenBrightnessBean brightnessBean) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((brightnessBean!=null)) {
            _data.writeInt(1);
            brightnessBean.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_setSystemScreenBrightness, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateSystemLanguage(com.rensanex.www.systemservera.SystemLanguageBean languageBean) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((languageBean!=null)) {
            _data.writeInt(1);
            languageBean.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_updateSystemLanguage, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateMultipleLanguage(com.rensanex.www.systemservera.MultipleLanguageBean languageBean) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((languageBean!=null)) {
            _data.writeInt(1);
            languageBean.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          mRemote.transact(Stub.TRANSACTION_updateMultipleLanguage, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_setSystemTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setSystemIP2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setSystemScreenBrightness = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_updateSystemLanguage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_updateMultipleLanguage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }
  public void setSystemTime(java.lang.String time) throws android.os.RemoteException;
  public void setSystemIP2(com.rensanex.www.systemservera.IPBean2 ipBean) throws android.os.RemoteException;
  public void setSystemScreenBrightness(com.rensanex.www.systemservera.ScreenBrightnessBean brightnessBean) throws android.os.RemoteException;
  public void updateSystemLanguage(com.rensanex.www.systemservera.SystemLanguageBean languageBean) throws android.os.RemoteException;
  public void updateMultipleLanguage(com.rensanex.www.systemservera.MultipleLanguageBean languageBean) throws android.os.RemoteException;
}
