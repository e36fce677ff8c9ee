/*
 * Defines a binder interface through which a client sends requests to a service and gets results
 * back only through callback binders. A caller gets an implementation from Stub.asInterface. In
 * the service's own process that returns the local Stub subclass; elsewhere it wraps the IBinder
 * in a Proxy. Each Proxy method writes the interface token and its arguments into a Parcel and
 * sends it as a one-way transaction with a fixed code. Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the abstract method the service implements, so both
 * sides must agree on descriptor, codes and argument order.
 */
package com.belmelio.sdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method returns void and Proxy sends every one one-way, so any outcome a caller needs comes
 * back through the callback argument (ISubscriptionCallback, IConfigurationCallback,
 * IUpdateCallback, IRestCallback or IInstallCallback). Methods without a callback, such as
 * install, saveEvent, sendEvents or logout, give the caller nothing back through the call itself.
 */
public interface IAirFoxMobileCore extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IAirFoxMobileCore {
        /**
         * Interface token written first into every Proxy parcel and checked by enforceInterface in
         * onTransact. It is also the key for attachInterface and queryLocalInterface. If it is
         * changed on one side only, every call from the other side fails the token check and the
         * local lookup stops matching.
         */
        private static final java.lang.String DESCRIPTOR = "com.belmelio.sdk.core.IAirFoxMobileCore";
        /**
         * Transaction codes are consecutive offsets from IBinder.FIRST_CALL_TRANSACTION, which is
         * 1, so subscribe travels as code 1 and install2 (offset 23) as code 24. Both the Proxy
         * methods and the onTransact switch use these constants. Inserting or reordering an entry
         * changes the wire code of every method after it, and then no longer matches a peer built
         * with the earlier numbering.
         */
        static final int TRANSACTION_subscribe = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_subscribeTest = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getConfig = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_checkUpdate = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_install = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_saveEvent = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_sendEvents = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registerFCMToken = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_signup = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_sendOTP = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_exchangeToken = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getOffers = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getTransactions = (IBinder.FIRST_CALL_TRANSACTION + 12);
        /**
         * recharge (code 14) and getTransactions (code 13) have the same argument layout, so these
         * two codes alone decide which of them the service runs.
         */
        static final int TRANSACTION_recharge = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_sendFCMToken = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getBalance = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getRedeemedOffers = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_registerClick = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_getConfigDR = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_subscribeWithUsername = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_saveEventV2 = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_sendEventsV2 = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 22);
        /**
         * install2 holds the highest code; a method appended after it leaves every existing code
         * unchanged.
         */
        static final int TRANSACTION_install2 = (IBinder.FIRST_CALL_TRANSACTION + 23);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface hand it
            // back directly, so callers in the same process call the implementation without any
            // parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.belmelio.sdk.core.IAirFoxMobileCore interface,
         * generating a proxy if needed.
         */
        public static IAirFoxMobileCore asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers of asInterface have to
            // check the result before calling through it.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object attached in the Stub constructor when the
            // binder lives in this process, and null for a binder from another process.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test covers a local object attached under the same descriptor that
            // does not implement this interface; such an object is not returned, and the code
            // falls through to wrapping the binder in a Proxy.
            if (((iin != null) && (iin instanceof IAirFoxMobileCore))) {
                return ((IAirFoxMobileCore) iin);
            }
            // For a remote binder, every call on the returned Proxy is marshalled into a Parcel
            // and sent through obj.transact.
            return new IAirFoxMobileCore.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so asBinder returns this; Proxy instead returns the
            // remote binder it wraps.
            return this;
        }

        /**
         * Dispatches one incoming transaction by its code. Each handled case reads the arguments
         * in exactly the order the matching Proxy method writes them, calls the abstract method
         * and returns true. No case writes anything into reply, which fits the one-way calls Proxy
         * makes. Exceptions thrown by the implementation are not caught here and propagate out of
         * onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's request for a binder's descriptor.
                // Answering with DESCRIPTOR lets a plain IBinder report which interface it serves,
                // which is what IBinder.getInterfaceDescriptor relies on.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_subscribe: {
                    // enforceInterface consumes the token that Proxy wrote first and rejects the
                    // parcel if it is not DESCRIPTOR. It must run before any argument read,
                    // because the arguments follow the token in the parcel.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ISubscriptionCallback _arg1;
                    // readStrongBinder returns the caller's callback binder, or null when the
                    // caller passed null. asInterface then returns null too, so the implementation
                    // receives a null callback in that case.
                    _arg1 = ISubscriptionCallback.Stub.asInterface(data.readStrongBinder());
                    this.subscribe(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_subscribeTest: {
                    // subscribeTest reads the callback binder second, between appUuid and the
                    // three trailing strings, mirroring Proxy.subscribeTest. Moving one read here
                    // without moving the matching write would shift every later value into the
                    // wrong parameter.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    ISubscriptionCallback _arg1;
                    _arg1 = ISubscriptionCallback.Stub.asInterface(data.readStrongBinder());
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    java.lang.String _arg4;
                    _arg4 = data.readString();
                    this.subscribeTest(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_getConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    IConfigurationCallback _arg1;
                    // Each callback type has its own Stub.asInterface, so the conversion here must
                    // name the same type that the interface method declares for that position.
                    _arg1 = IConfigurationCallback.Stub.asInterface(data.readStrongBinder());
                    this.getConfig(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_checkUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    IUpdateCallback _arg1;
                    _arg1 = IUpdateCallback.Stub.asInterface(data.readStrongBinder());
                    this.checkUpdate(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_install: {
                    // install carries three strings and no callback binder, so the implementation
                    // has no channel back to the caller for this request.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.install(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_saveEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    long _arg4;
                    // The trailing timestamp is a long and is read with readLong, matching the
                    // writeLong in Proxy.saveEvent. Parcel primitives carry no type tags, so the
                    // read type must match the written type for the value to decode correctly.
                    _arg4 = data.readLong();
                    this.saveEvent(_arg0, _arg1, _arg2, _arg3, _arg4);
                    return true;
                }
                case TRANSACTION_sendEvents: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // sendEvents forwards only appUuid and no callback.
                    this.sendEvents(_arg0);
                    return true;
                }
                case TRANSACTION_registerFCMToken: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    // registerFCMToken takes the same two strings as sendFCMToken but, unlike that
                    // call, carries no IRestCallback, so nothing reports back.
                    this.registerFCMToken(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_signup: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    IRestCallback _arg3;
                    // signup's callback is the fourth value, read after the three strings.
                    _arg3 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.signup(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_sendOTP: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    IRestCallback _arg2;
                    _arg2 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    // sendOTP reads two strings and then the callback; the string order must match
                    // Proxy.sendOTP, since swapping two strings would not fail but would hand each
                    // value to the other parameter.
                    this.sendOTP(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_exchangeToken: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    IRestCallback _arg1;
                    _arg1 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.exchangeToken(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_getOffers: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    int _arg4;
                    // page is read as an int after the four strings and before the callback
                    // binder, mirroring the write order in Proxy.getOffers.
                    _arg4 = data.readInt();
                    IRestCallback _arg5;
                    _arg5 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.getOffers(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    return true;
                }
                case TRANSACTION_getTransactions: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    // getTransactions and recharge share one layout: a string, an int, then an
                    // IRestCallback. Only the transaction code tells them apart, so a wrong code
                    // in a Proxy method would silently run the other method with the same values.
                    _arg1 = data.readInt();
                    IRestCallback _arg2;
                    _arg2 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.getTransactions(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_recharge: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    IRestCallback _arg2;
                    _arg2 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.recharge(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_sendFCMToken: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    IRestCallback _arg2;
                    _arg2 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.sendFCMToken(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_getBalance: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    IRestCallback _arg1;
                    _arg1 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    // getBalance, getRedeemedOffers and getConfigDR all share the layout of one
                    // string followed by an IRestCallback and differ only in code.
                    this.getBalance(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_getRedeemedOffers: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    IRestCallback _arg1;
                    _arg1 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.getRedeemedOffers(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_registerClick: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    java.lang.String _arg4;
                    _arg4 = data.readString();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    java.lang.String _arg6;
                    _arg6 = data.readString();
                    java.lang.String _arg7;
                    _arg7 = data.readString();
                    IRestCallback _arg8;
                    // registerClick has the longest layout: eight strings in the fixed order
                    // appUuid, offerProvider, offerTitle, offerId, offerTeaser, offerPrice,
                    // offerTimeToPayout, offerIcon, then the callback. Because all eight are
                    // strings, a reordering on either side would decode without error but put
                    // fields into the wrong parameters.
                    _arg8 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerClick(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
                    return true;
                }
                case TRANSACTION_getConfigDR: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    IRestCallback _arg1;
                    _arg1 = IRestCallback.Stub.asInterface(data.readStrongBinder());
                    this.getConfigDR(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_subscribeWithUsername: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    ISubscriptionCallback _arg3;
                    // subscribeWithUsername returns its result through ISubscriptionCallback, the
                    // same callback type that subscribe and subscribeTest use.
                    _arg3 = ISubscriptionCallback.Stub.asInterface(data.readStrongBinder());
                    this.subscribeWithUsername(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                case TRANSACTION_saveEventV2: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    java.lang.String _arg3;
                    _arg3 = data.readString();
                    long _arg4;
                    _arg4 = data.readLong();
                    long _arg5;
                    // saveEventV2 reads two longs in order, value then timestamp. Both have the
                    // same type, so swapping them on one side would decode silently into the wrong
                    // fields.
                    _arg5 = data.readLong();
                    this.saveEventV2(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    return true;
                }
                case TRANSACTION_sendEventsV2: {
                    data.enforceInterface(DESCRIPTOR);
                    // sendEventsV2 has no arguments. Its parcel holds only the interface token, so
                    // the implementation receives no app identifier with this call.
                    this.sendEventsV2();
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // logout forwards only appUuid and has no callback.
                    this.logout(_arg0);
                    return true;
                }
                case TRANSACTION_install2: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    IInstallCallback _arg3;
                    // install2 reads the same three-string layout as install and then an
                    // IInstallCallback, which gives the caller a return path that install lacks.
                    _arg3 = IInstallCallback.Stub.asInterface(data.readStrongBinder());
                    this.install2(_arg0, _arg1, _arg2, _arg3);
                    return true;
                }
                default: {
                    // Codes not listed above go to Binder.onTransact, which handles the
                    // framework's own transaction codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side implementation used when the service lives in another process. It holds only
         * the remote binder, and every call obtains its own Parcel, so calls share no buffers or
         * other state.
         */
        private static class Proxy implements IAirFoxMobileCore {
            /**
             * Binder of the remote service. It is never null in practice, because asInterface
             * returns null for a null binder before constructing a Proxy.
             */
            private IBinder mRemote;

            /**
             * Construct the proxy at a hosting interface.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                // getInterfaceDescriptor is not declared by IAirFoxMobileCore. It returns the
                // local constant without contacting the remote side.
                return DESCRIPTOR;
            }

            @Override
            public void subscribe(java.lang.String appUuid, ISubscriptionCallback callback) throws RemoteException {
                // Parcel.obtain takes a parcel from the framework's pool. The finally block
                // recycles it even if writing or transact throws, and after recycle the parcel
                // must not be used again.
                Parcel _data = Parcel.obtain();
                // _reply stays null because the call is one-way: no reply parcel is needed, and
                // transact returns without waiting for the service to run the method.
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    // A null callback is written as a null binder, which the Stub side turns back
                    // into a null callback rather than failing.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // FLAG_ONEWAY makes transact return once the parcel is queued for the remote
                    // process. The service runs subscribe later on one of its binder threads, and
                    // exceptions it throws there are not reported back here. A RemoteException
                    // such as DeadObjectException can still arise when the remote process is gone.
                    mRemote.transact(Stub.TRANSACTION_subscribe, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void subscribeTest(java.lang.String appUuid, ISubscriptionCallback callback,
                    java.lang.String apiUrl, java.lang.String mdn, java.lang.String simSerial)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    // subscribeTest writes the callback binder second, before apiUrl, mdn and
                    // simSerial; the Stub reads it at the same position.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    _data.writeString(apiUrl);
                    _data.writeString(mdn);
                    _data.writeString(simSerial);
                    mRemote.transact(Stub.TRANSACTION_subscribeTest, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getConfig(java.lang.String appUuid, IConfigurationCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // getConfig, like every Proxy method, passes its callback along and returns at
                    // once; any configuration the service produces can only reach the caller
                    // through that callback.
                    mRemote.transact(Stub.TRANSACTION_getConfig, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void checkUpdate(java.lang.String appUuid, IUpdateCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_checkUpdate, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void install(java.lang.String appUuid, java.lang.String packageName, java.lang.String downloadUrl) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(packageName);
                    _data.writeString(downloadUrl);
                    // install sends no callback binder, so after this returns the caller has no
                    // way to learn through this call whether the request was handled.
                    mRemote.transact(Stub.TRANSACTION_install, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void saveEvent(java.lang.String appUuid, java.lang.String eventName, java.lang.String type, java.lang.String extra, long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(eventName);
                    _data.writeString(type);
                    _data.writeString(extra);
                    // The timestamp is written with writeLong as the fifth value, matching the
                    // readLong in the saveEvent case.
                    _data.writeLong(timestamp);
                    mRemote.transact(Stub.TRANSACTION_saveEvent, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendEvents(java.lang.String appUuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    // Only the token and appUuid are sent for sendEvents.
                    mRemote.transact(Stub.TRANSACTION_sendEvents, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerFCMToken(java.lang.String appUuid, String token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_registerFCMToken, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void signup(java.lang.String appUuid, java.lang.String mdn, java.lang.String packageName, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(mdn);
                    _data.writeString(packageName);
                    // signup passes its callback as the fourth value, after the three strings.
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_signup, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendOTP(java.lang.String appUuid, java.lang.String otpCode, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(otpCode);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_sendOTP, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void exchangeToken(java.lang.String appUuid, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_exchangeToken, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getOffers(java.lang.String appUuid, java.lang.String googleAdid,
                    java.lang.String googleAdidTracking, java.lang.String deviceLanguage,
                    int page, IRestCallback restCallback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(googleAdid);
                    _data.writeString(googleAdidTracking);
                    _data.writeString(deviceLanguage);
                    // page is written as an int between the four strings and the callback binder,
                    // the position the getOffers case reads it from.
                    _data.writeInt(page);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getOffers, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getTransactions(java.lang.String appUuid,
                    int page, IRestCallback restCallback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeInt(page);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getTransactions, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void recharge(java.lang.String appUuid,
                    int code, IRestCallback restCallback)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    // The code argument is written as plain int data inside the parcel; it has no
                    // relation to the transaction code passed to transact on the next line.
                    _data.writeInt(code);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_recharge, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendFCMToken(String appUuid, java.lang.String token, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(token);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    // sendFCMToken uses a different transaction code from registerFCMToken even
                    // though both start with the same two strings; the extra callback binder
                    // follows them only here.
                    mRemote.transact(Stub.TRANSACTION_sendFCMToken, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getBalance(String appUuid, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getBalance, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getRedeemedOffers(String appUuid, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getRedeemedOffers, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void registerClick(String appUuid, String offerProvider, String offerTitle, String offerId, String offerTeaser, String offerPrice, String offerTimeToPayout, String offerIcon, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(offerProvider);
                    _data.writeString(offerTitle);
                    _data.writeString(offerId);
                    _data.writeString(offerTeaser);
                    _data.writeString(offerPrice);
                    _data.writeString(offerTimeToPayout);
                    _data.writeString(offerIcon);
                    // The callback binder goes last, after all eight strings, matching the read
                    // order in the registerClick case.
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerClick, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void getConfigDR(String appUuid, IRestCallback restCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeStrongBinder((((restCallback != null)) ? (restCallback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_getConfigDR, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void subscribeWithUsername(String appUuid, String userName, String userPassword, ISubscriptionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(userName);
                    _data.writeString(userPassword);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // subscribeWithUsername sends three strings and then the ISubscriptionCallback
                    // binder.
                    mRemote.transact(Stub.TRANSACTION_subscribeWithUsername, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void saveEventV2(java.lang.String appUuid, String eventName, String sessionId, String subtype, long value, long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    _data.writeString(eventName);
                    _data.writeString(sessionId);
                    _data.writeString(subtype);
                    // value is written before timestamp; the saveEventV2 case reads the two longs
                    // in that same order.
                    _data.writeLong(value);
                    _data.writeLong(timestamp);
                    mRemote.transact(Stub.TRANSACTION_saveEventV2, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendEventsV2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    // sendEventsV2 writes only the interface token, so the parcel holds no
                    // argument data.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_sendEventsV2, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void logout(String appUuid) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appUuid);
                    // logout is sent one-way with only appUuid, so the caller gets no confirmation
                    // through this call.
                    mRemote.transact(Stub.TRANSACTION_logout, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void install2(java.lang.String apkKey, java.lang.String packageName, java.lang.String label,
                                 IInstallCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apkKey);
                    _data.writeString(packageName);
                    _data.writeString(label);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // install2 is the only method sent with code FIRST_CALL_TRANSACTION + 23; its
                    // callback binder follows the three strings.
                    mRemote.transact(Stub.TRANSACTION_install2, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }


        }
    }


    /**
     * The service implements this in its Stub subclass. Callers reach it through asInterface, and
     * the callback receives whatever outcome the implementation reports.
     */
    public void subscribe(java.lang.String appUuid, ISubscriptionCallback callback) throws android.os.RemoteException;

    public void subscribeTest(java.lang.String appUuid, ISubscriptionCallback callback, java.lang.String apiUrl, java.lang.String mdn, java.lang.String simSerial) throws android.os.RemoteException;

    public void getConfig(java.lang.String appUuid, IConfigurationCallback callback) throws android.os.RemoteException;

    public void checkUpdate(java.lang.String appUuid, IUpdateCallback callback) throws android.os.RemoteException;

    /**
     * The three strings arrive in the same order that Proxy.install writes them.
     */
    public void install(java.lang.String apkKey, java.lang.String packageName, java.lang.String label) throws android.os.RemoteException;

    /**
     * The parameters are filled in the order the Stub reads them: four strings, then the long
     * timestamp.
     */
    public void saveEvent(java.lang.String appUuid, java.lang.String eventName, java.lang.String sessionId, java.lang.String subtype, long timestamp) throws android.os.RemoteException;

    public void sendEvents(java.lang.String appUuid) throws android.os.RemoteException;

    public void registerFCMToken(java.lang.String appUuid, java.lang.String token) throws android.os.RemoteException;

    public void signup(java.lang.String appUuid, java.lang.String mdn, java.lang.String externalUserId, IRestCallback restCallback) throws android.os.RemoteException;

    public void sendOTP(java.lang.String appUuid, java.lang.String otpCode, IRestCallback restCallback) throws android.os.RemoteException;

    public void exchangeToken(java.lang.String appUuid, IRestCallback restCallback) throws RemoteException;

    public void getOffers(java.lang.String appUuid, java.lang.String googleAdid,
                          java.lang.String googleAdidTracking, java.lang.String deviceLanguage,
                          int page, IRestCallback restCallback) throws android.os.RemoteException;

    public void getTransactions(java.lang.String appUuid, int page,
                          IRestCallback restCallback) throws RemoteException;

    public void recharge(java.lang.String appUuid,
                          int code, IRestCallback restCallback) throws RemoteException;

    public void sendFCMToken(java.lang.String appUuid, java.lang.String token, IRestCallback restCallback) throws RemoteException;

    public void getBalance(java.lang.String appUuid, IRestCallback restCallback) throws RemoteException;

    public void getRedeemedOffers(java.lang.String appUuid, IRestCallback restCallback) throws RemoteException;

    public void registerClick(java.lang.String appUuid, String offerProvider, String offerTitle, String offerId, String offerTeaser, String offerPrice, String offerTimeToPayout, String offerIcon, IRestCallback restCallback) throws RemoteException;

    public void getConfigDR(java.lang.String appUuid, IRestCallback restCallback) throws RemoteException;

    public void subscribeWithUsername(java.lang.String appUuid, java.lang.String userName, java.lang.String userPassword, ISubscriptionCallback callback) throws RemoteException;

    /**
     * value and timestamp are both longs and arrive in that order.
     */
    public void saveEventV2(java.lang.String appUuid, java.lang.String eventName, java.lang.String sessionId, java.lang.String subtype, long value, long timestamp) throws RemoteException;

    /**
     * Takes no parameters, so nothing but the interface token travels with this call.
     */
    public void sendEventsV2() throws RemoteException;

    public void logout(java.lang.String appUuid) throws android.os.RemoteException;

    /**
     * Unlike install, this variant gives the implementation an IInstallCallback for reporting back
     * to the caller.
     */
    public void install2(java.lang.String apkKey, java.lang.String packageName, java.lang.String label, IInstallCallback callback) throws android.os.RemoteException;

}
